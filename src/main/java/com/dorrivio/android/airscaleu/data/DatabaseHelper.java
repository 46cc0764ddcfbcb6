/*
 * Defines the SQLite schema for the app's local database file. It has a user table and a record
 * table of body measurements such as weight, fat, water, muscle, bone, BMI and BMR, each keyed by
 * an autoincrement integer id, with record.uid pointing at user.id. The public column-name
 * constants are the names DatabaseOperator uses for its queries, inserts and updates.
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and deleteDatabase removes
 * the file so that the next open builds both tables again.
 */
package com.dorrivio.android.airscaleu.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * This file name is used both for opening through SQLiteOpenHelper and for deleteDatabase.
     * Changing it would make the app open a new, empty database and leave the old file in place.
     */
    private static final String SYSTEM_DB_NAME = "airscaleu.db";
    /**
     * 版本号
     * 升级时需要修改此值
     */
    private static final int SYSTEM_DB_VERSION = 1;
    /**
     * 用户表
     */
    public static final String USER_TABLE = "user";
    /**
     * 用户ID
     */
    public static final String USER_ID = "id";
    /**
     * 用户email
     */
    public static final String USER_EMAIL = "email";

    public static final String USER_PASSWORD = "password";

    public static final String USER_OAUTH_ID = "oauthId";
    /**
     * 用户名
     */
    public static final String USER_NAME = "name";
    /**
     * 性别
     */
    public static final String USER_GENDER = "gender";
    /**
     * 生日
     */
    public static final String USER_BIRTHDAY = "birthday";
    /**
     * 身高
     */
    public static final String USER_HEIGHT = "height";
    /**
     * 目标体重
     */
    public static final String USER_GOAL_WEIGHT = "goalweight";

    /**
     * 记录表
     */
    public static final String RECORD_TABLE = "record";
    public static final String RECORD_ID = "id";

    /**
     * uid holds a user.id value. It is declared as a foreign key below, but SQLite enforces that
     * only when foreign key support is switched on for the connection.
     */
    public static final String RECORD_USERID = "uid";
    /**
     * time is stored as TEXT in "yyyy-MM-dd HH:mm:ss" form by DatabaseOperator. Ordering and range
     * queries on it therefore compare strings, and for that fixed-width pattern string order
     * matches time order.
     */
    public static final String RECORD_TIME = "time";
    public static final String RECORD_WEIGHT = "weight";
    public static final String RECORD_FAT = "fat";
    public static final String RECORD_WATER = "water";
    public static final String RECORD_MUSCLE = "muscle";
    public static final String RECORD_BONE = "bone";
    public static final String RECORD_BMI = "bmi";
    public static final String RECORD_BMR = "bmr";
    /**
     * Integer flag columns. DatabaseOperator selects a user's rows with is_sync equal to 0.
     */
    public static final String RECORD_IS_SYNC = "is_sync";
    public static final String RECORD_IS_INPUT = "is_input";
    public static final String RECORD_IS_REMOVED = "is_removed";
    public static final String RECORD_CONNECT_TYPE = "connect_type";
    public static final String RECORD_METABOLIZE = "metabolize";
    /**
     * lng and lat are created as DOUBLE columns and are read back with getDouble.
     */
    public static final String RECORD_LONGITUDE = "lng";
    public static final String RECORD_LATITUDE = "lat";
    public static final String RECORD_IP_ADDRESS = "ip";
    /**
     * Log tag
     */
    private final static String TAG = "DatabaseHelper";
    /**
     * Context
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // Passing SYSTEM_DB_VERSION means onCreate runs only when the file does not exist yet. If
        // an existing file has a lower version, SQLiteOpenHelper calls onUpgrade instead, and that
        // method leaves the tables as they are.
        super(context, SYSTEM_DB_NAME, null, SYSTEM_DB_VERSION);
        // The context is kept only so that deleteDatabase can remove the file by name.
        this.context = context;
    }

    /**
     * 新填表时 通过此方法
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //创建新表,表前先判断是否存在
        String createUserTableSql = "CREATE TABLE IF NOT EXISTS " + USER_TABLE
                + " ("
                + USER_ID
                + " INTEGER PRIMARY KEY autoincrement, "
                + USER_EMAIL
                + " TEXT, "
                + USER_PASSWORD+" TEXT, "
                + USER_OAUTH_ID+" TEXT, "
                + USER_NAME
                + " TEXT, "
                + USER_GENDER
                + " INTEGER, "
                + USER_BIRTHDAY
                + " DATE, "
                + USER_HEIGHT
                + " FLOAT, "
                + USER_GOAL_WEIGHT
                + " FLOAT "
                + ");";

        // IF NOT EXISTS lets this statement run without error when the table is already present.
        // SQLite maps declared types such as DATE and FLOAT to its own affinities, so the birthday
        // strings written by DatabaseOperator stay text.
        sqLiteDatabase.execSQL(createUserTableSql);


        String createRecordTableSql = "CREATE TABLE IF NOT EXISTS " + RECORD_TABLE
                + " ("
                + RECORD_ID
                + " INTEGER PRIMARY KEY autoincrement, "
                + RECORD_USERID
                + " INTEGER, "
                + RECORD_TIME
                + " TEXT, "
                + RECORD_WEIGHT
                + " FLOAT, "
                + RECORD_FAT
                + " FLOAT, "
                + RECORD_WATER
                + " FLOAT, "
                + RECORD_MUSCLE
                + " FLOAT, "
                + RECORD_BONE
                + " FLOAT, "
                + RECORD_BMI
                + " FLOAT,"
                + RECORD_BMR
                + " FLOAT,"
                + RECORD_IS_SYNC
                + " INTEGER, "
                + RECORD_IS_INPUT
                + " INTEGER, "
                + RECORD_CONNECT_TYPE
                + " INTEGER, "
                + RECORD_LATITUDE
                + " DOUBLE, "
                + RECORD_LONGITUDE
                + " DOUBLE, "
                + RECORD_IP_ADDRESS
                + " TEXT, "
                + RECORD_IS_REMOVED
                + " INT, "
                + "FOREIGN KEY (" + RECORD_USERID + ") REFERENCES " + USER_TABLE + "(" + USER_ID + "));";

        // Column order here does not matter to DatabaseOperator, because it looks up every column
        // by name.
        sqLiteDatabase.execSQL(createRecordTableSql);
    }

    /**
     *  method will be executed when upgrading database
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // you can alter table here.

    }

    /**
     * Deletes the database file.
     */
    public void deleteDatabase() {
        // Removes the whole file, with both tables. The next getReadableDatabase or
        // getWritableDatabase call on a helper runs onCreate on a fresh file.
        context.deleteDatabase(SYSTEM_DB_NAME);

    }
}
