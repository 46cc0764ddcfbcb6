/*
 * Reads and writes the user and record tables through a DatabaseHelper and converts rows to User
 * and Record objects and back. Methods get a database from the helper on each call instead of
 * keeping one in a field, and close it when they finish with it. Columns are read by name through
 * getColumnIndex. Dates go through DateUtils with "yyyy-MM-dd" for birthdays and "yyyy-MM-dd
 * HH:mm:ss" for record times, and the same patterns are used on write and read. Record rows are
 * read by assembleRecordFromCursor and written by recordToContentValues, except in getDayRecord
 * and addRecord, which map their columns inline.
 */
package com.dorrivio.android.airscaleu.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.utils.DateUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.util.ArrayList;
import java.util.Date;

public class DatabaseOperator {
    private static final String TAG = "DatabaseOperator";
    /**
     * Owns the schema and file name, and every database handle used here comes from it.
     */
    private DatabaseHelper dbHelper;
    private Context context;
    private User mCurrentUser;

    public DatabaseOperator(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }


    /**
     * 实例化数据库的读接口
     *
     * @return SQLiteDatabase
     */
    private SQLiteDatabase getReadableDB() {
        // On the first call, SQLiteOpenHelper creates the file and tables through
        // DatabaseHelper.onCreate.
        return dbHelper.getReadableDatabase();
    }

    /**
     * 实例化数据库写接口
     *
     * @return SQLiteDatabase
     */
    private SQLiteDatabase getWritableDB() {
        return dbHelper.getWritableDatabase();
    }

    public ArrayList<User> getUsers() {
        ArrayList<User> users = new ArrayList<>();
        SQLiteDatabase db = getReadableDB();

        // A null projection and selection fetch all columns of all rows. There is no ORDER BY, so
        // the order is whatever SQLite returns.
        Cursor cursor = db.query(DatabaseHelper.USER_TABLE, null, null, null, null, null, null);

        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return users;
        }

        // This is a do-while because moveToFirst has already placed the cursor on the first row; a
        // plain while(moveToNext) loop would skip that row.
        do {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_ID));
            String email = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMAIL));
            String oauthId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_OAUTH_ID));
            String name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME));
            int gender = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_GENDER));
            // Birthday text is parsed with the same pattern that addUser and updateUser use to
            // write it.
            Date birthday = DateUtils.getDateFromString(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY)),
                    "yyyy-MM-dd");
            float height = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT));
            float goalWeight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_GOAL_WEIGHT));

            // The password column is not read, so the User built here carries nothing from it.
            User user = new User(id, email, oauthId,name, gender, birthday, height, goalWeight);
            users.add(user);
        } while (cursor.moveToNext());

        cursor.close();
        db.close();
        return users;
    }


    public ArrayList<User> getUsersWithoutGuest() {
        ArrayList<User> users = new ArrayList<>();
        SQLiteDatabase db = getReadableDB();

        Cursor cursor = db.query(DatabaseHelper.USER_TABLE, null, null, null, null, null, null);

        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return users;
        }

        do {
            String email = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMAIL));
            // A continue inside a do-while jumps to the moveToNext() condition. Rows with a null,
            // empty or "Guest" email are skipped, and the loop goes on with the next row.
            if(email==null || email.isEmpty() || email.equals("Guest")) continue;
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_ID));
            String oauthId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_OAUTH_ID));
            String name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME));
            int gender = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_GENDER));
            Date birthday = DateUtils.getDateFromString(cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY)),
                    "yyyy-MM-dd");
            float height = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT));
            float goalWeight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_GOAL_WEIGHT));

            User user = new User(id, email, oauthId,name, gender, birthday, height, goalWeight);
            users.add(user);
        } while (cursor.moveToNext());

        cursor.close();
        db.close();
        return users;
    }

    public User getUserByEmail(String email) {
        User user = new User();
        SQLiteDatabase db = getReadableDB();
        String whereClause = DatabaseHelper.USER_EMAIL + "=?";
        // Appending "" turns a null email into the text "null", so the query then matches only
        // rows whose email is literally that string.
        String[] whereArgs = {email + ""};
        Cursor cursor = db.query(DatabaseHelper.USER_TABLE, null, whereClause, whereArgs, null, null, null);

        // Returns null when no row matches, not the blank User created above.
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // The same User object is filled on every pass, so when several rows share the email, the
        // last row returned wins.
        do {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_ID));
            String userEmail = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMAIL));
            String oauthId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_OAUTH_ID));
            String name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME));
            int gender = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_GENDER));
            String birthday = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY));
            float height = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT));
            float goalWeight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_GOAL_WEIGHT));

            user.setBirthday(DateUtils.getDateFromString(birthday, "yyyy-MM-dd"));
            user.setId(id);
            user.setEmail(userEmail);
            user.setOauthId(oauthId);
            user.setName(name);
            user.setGender(gender);
            user.setHeight(height);
            user.setGoalWeight(goalWeight);

        } while (cursor.moveToNext());

        cursor.close();
        db.close();
        return user;
    }


    public User getUserByOAuthId(String oauthId) {
        User user = new User();
        SQLiteDatabase db = getReadableDB();
        String whereClause = DatabaseHelper.USER_OAUTH_ID + "=?";
        // Same as getUserByEmail: a null oauthId becomes the text "null", no match returns null,
        // and with several matches the last row wins.
        String[] whereArgs = {oauthId + ""};
        Cursor cursor = db.query(DatabaseHelper.USER_TABLE, null, whereClause, whereArgs, null, null, null);

        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        do {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_ID));
            String email = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMAIL));
            String userOAuthId = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_OAUTH_ID));
            String name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME));
            int gender = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_GENDER));
            String birthday = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY));
            float height = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT));
            float goalWeight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_GOAL_WEIGHT));

            user.setBirthday(DateUtils.getDateFromString(birthday, "yyyy-MM-dd"));
            user.setId(id);
            user.setEmail(email);
            user.setOauthId(userOAuthId);
            user.setName(name);
            user.setGender(gender);
            user.setHeight(height);
            user.setGoalWeight(goalWeight);

        } while (cursor.moveToNext());

        cursor.close();
        db.close();
        return user;
    }

    public void addUser(User user) {
        ContentValues values = new ContentValues();
        // The id is left out, so SQLite assigns the next autoincrement value. The new id is not
        // returned, and callers who need it can read the row back with getUserByEmail or
        // getUserByOAuthId.
        values.put(DatabaseHelper.USER_EMAIL, user.getEmail());
        values.put(DatabaseHelper.USER_OAUTH_ID, user.getOauthId());
        values.put(DatabaseHelper.USER_NAME, user.getName());
        values.put(DatabaseHelper.USER_GENDER, user.getGender());
        values.put(DatabaseHelper.USER_BIRTHDAY, DateUtils.getStringFromDate(user.getBirthday(), "yyyy-MM-dd"));
        values.put(DatabaseHelper.USER_HEIGHT, user.getHeight());
        values.put(DatabaseHelper.USER_GOAL_WEIGHT, user.getGoalWeight());

        SQLiteDatabase db = getWritableDB();
        db.insert(DatabaseHelper.USER_TABLE, null, values);
        db.close();
    }

    public void updateUser(User user) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.USER_EMAIL, user.getEmail());
        values.put(DatabaseHelper.USER_NAME, user.getName());
        values.put(DatabaseHelper.USER_OAUTH_ID, user.getOauthId());
        values.put(DatabaseHelper.USER_GENDER, user.getGender());
        values.put(DatabaseHelper.USER_BIRTHDAY, DateUtils.getStringFromDate(user.getBirthday(), "yyyy-MM-dd"));
        values.put(DatabaseHelper.USER_HEIGHT, user.getHeight());
        values.put(DatabaseHelper.USER_GOAL_WEIGHT, user.getGoalWeight());

        SQLiteDatabase db = getWritableDB();
        // Matches on id, so user.getId() must hold the row id read from this table. Every listed
        // column is overwritten, including with null values.
        db.update(DatabaseHelper.USER_TABLE, values, DatabaseHelper.USER_ID + "=?", new String[]{user.getId() + ""});
        db.close();
    }

    public void deleteUser(int id) {
        SQLiteDatabase db = getWritableDB();
        // Deletes only the user row; record rows whose uid equals this id are not touched here.
        db.delete(DatabaseHelper.USER_TABLE, DatabaseHelper.USER_ID + "=?", new String[]{id + ""});
        db.close();
    }


    public String getEarliestDate(String userId) {

        SQLiteDatabase db = getReadableDB();
        // Sorts by the time text in ascending order and takes one row with LIMIT offset 0, count
        // 1. Because times are stored as "yyyy-MM-dd HH:mm:ss", this text order is time order, so
        // the row is the user's earliest record.
        Cursor c = db.rawQuery("select * from record where "
                + DatabaseHelper.RECORD_USERID + "=? order by time asc limit 0,1", new String[]{userId});

        // There are three outcomes: a fixed fallback timestamp when the cursor is null, the
        // earliest time when a row exists, and an empty string when the user has no records.
        if (c == null) {
            db.close();
            return "2018-01-01 00:00:00";
        } else if (c.moveToFirst()) {
            String time = c.getString(c.getColumnIndex(DatabaseHelper.RECORD_TIME));
            c.close();
            db.close();
            return time;
        }
        c.close();
        db.close();
        return "";
    }

    public Record getDayRecord(String userId, String time) {
        SQLiteDatabase db = getReadableDB();
        // time is a day in "yyyy-MM-dd" form, and both bounds are strict string comparisons. For
        // day D the match is D 00:00:00 < time < D 23:59:59, so records stamped exactly at either
        // bound fall outside. Among the matching rows, the one with the highest id, the latest
        // inserted, is returned.
        Cursor c = db.rawQuery("select * from record where "
                + DatabaseHelper.RECORD_USERID + "=? AND "
                + DatabaseHelper.RECORD_TIME + " > ? AND "
                + DatabaseHelper.RECORD_TIME + " < ? order by id desc limit 0,1", new String[]{userId, time+" 00:00:00",time+" 23:59:59"});

        if (c == null) {
            return null;
        } else if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_ID));
            int recordUserId = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_USERID));
            Date recordTime = DateUtils.getDateFromString(c.getString(c.getColumnIndex(DatabaseHelper.RECORD_TIME)),
                    "yyyy-MM-dd HH:mm:ss");
            float recordWeight = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_WEIGHT));
            float recordFat = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_FAT));
            float recordWater = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_WATER));
            float recordMuscle = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_MUSCLE));
            float recordBone = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_BONE));
            float recordBmi = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_BMI));
            float recordBmr = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_BMR));
            // Only the measurement columns are read. The sync, location, input, ip, connect-type
            // and removed fields are filled with fixed values instead of the stored ones.
            Record record = new Record(id, recordUserId, recordTime, recordWeight, recordFat,
                    recordWater, recordMuscle, recordBone, recordBmi, recordBmr, 1, 0.0, 0.0, 1, "", 1, 1);

            c.close();
            db.close();
            return record;
        }
        c.close();
        db.close();
        return null;
    }


    private ArrayList<Record> assembleRecordFromCursor(Cursor c) {
        // Returns null, not an empty list, when the cursor is null or has no rows. The method
        // moves the cursor to the first row itself and leaves closing it to the caller.
        if (null == c || !c.moveToFirst()) return null;

        ArrayList<Record> records = new ArrayList<>();
        Record record;
        do {
            int id = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_ID));
            int userId = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_USERID));
            Date time = DateUtils.getDateFromString(c.getString(c.getColumnIndex(DatabaseHelper.RECORD_TIME)),
                    "yyyy-MM-dd HH:mm:ss");
            float recordWeight = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_WEIGHT));
            float recordFat = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_FAT));
            float recordWater = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_WATER));
            float recordMuscle = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_MUSCLE));
            float recordBone = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_BONE));
            float recordBmi = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_BMI));
            float recordBmr = c.getFloat(c.getColumnIndex(DatabaseHelper.RECORD_BMR));
            int isSync = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_IS_SYNC));
            double lng = c.getDouble(c.getColumnIndex(DatabaseHelper.RECORD_LONGITUDE));
            double lat = c.getDouble(c.getColumnIndex(DatabaseHelper.RECORD_LATITUDE));
            String ip = c.getString(c.getColumnIndex(DatabaseHelper.RECORD_IP_ADDRESS));
            int connectType = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_CONNECT_TYPE));
            int isInput = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_IS_INPUT));
            int isRemoved = c.getInt(c.getColumnIndex(DatabaseHelper.RECORD_IS_REMOVED));
            record = new Record(id, userId, time, recordWeight, recordFat,
                    recordWater, recordMuscle, recordBone, recordBmi, recordBmr, isSync,
                    lng, lat, isInput, ip, connectType, isRemoved);
            records.add(record);
        } while (c.moveToNext());

        return records;
    }

    public Record getLastRecord(int userId) {
        SQLiteDatabase db = getReadableDB();
        Cursor c = db.query(DatabaseHelper.RECORD_TABLE, null,
                DatabaseHelper.RECORD_USERID + "=?",
                new String[]{String.valueOf(userId)}, null, null, DatabaseHelper.RECORD_TIME + " DESC ", "1");

        Record record;
        // The cursor is moved to the first row here and again inside assembleRecordFromCursor,
        // which does no harm. Because a row exists, the helper returns a list with one element for
        // get(0).
        if (c.moveToFirst()) {
            ArrayList<Record> records = assembleRecordFromCursor(c);
            record = records.get(0);
        } else {
            c.close();
            db.close();
            return null;
        }
        c.close();
        db.close();
        return record;
    }


    public ArrayList<Record> getUnsyncedRecordOfUser(int userId) {
        SQLiteDatabase db = getReadableDB();
        // Selects only this user's rows whose is_sync is 0. When there are none, the result is
        // null through assembleRecordFromCursor, not an empty list.
        Cursor c = db.query(DatabaseHelper.RECORD_TABLE, null, DatabaseHelper.RECORD_USERID + "=? AND (" + DatabaseHelper.RECORD_IS_SYNC + " = 0) ",
                new String[]{userId + ""}, null, null, null);
        ArrayList<Record> records = assembleRecordFromCursor(c);
        c.close();
        db.close();

        return records;
    }


    public void addRecord(Record record) {
        if (null == record) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.RECORD_USERID, record.getUid());
        values.put(DatabaseHelper.RECORD_TIME, DateUtils.getStringFromDate(record.getTime(), "yyyy-MM-dd HH:mm:ss"));
        // Values are built inline from fields here instead of through recordToContentValues. Both
        // cover the same columns, so a new column has to be added in both places.
        values.put(DatabaseHelper.RECORD_WEIGHT, record.weight);
        values.put(DatabaseHelper.RECORD_FAT, record.fat);
        values.put(DatabaseHelper.RECORD_WATER, record.water);
        values.put(DatabaseHelper.RECORD_MUSCLE, record.muscle);
        values.put(DatabaseHelper.RECORD_BONE, record.bone);
        values.put(DatabaseHelper.RECORD_BMI, record.bmi);
        values.put(DatabaseHelper.RECORD_BMR, record.bmr);
        values.put(DatabaseHelper.RECORD_IS_SYNC, record.isSync);
        values.put(DatabaseHelper.RECORD_LONGITUDE, record.getLongitude());
        values.put(DatabaseHelper.RECORD_LATITUDE, record.getLatitude());
        values.put(DatabaseHelper.RECORD_IS_INPUT, record.getIsInput());
        values.put(DatabaseHelper.RECORD_IP_ADDRESS, record.getIpAddress());
        values.put(DatabaseHelper.RECORD_CONNECT_TYPE, record.getConnectType());
        values.put(DatabaseHelper.RECORD_IS_REMOVED, record.getIsRemoved());
        SQLiteDatabase db = getWritableDB();

        // insert returns -1 on failure, which is only logged. Otherwise the new row id is written
        // into the record so that later updateRecord calls target this row.
        long id = db.insert(DatabaseHelper.RECORD_TABLE, null, values);
        if (-1L == id) {
            Log.d(TAG, "insert record failed");
        } else {
            record.id = (int) id;
        }
        db.close();
    }

    public void updateRecord(Record record) {
        // Matches by record.getId(), so the record must carry its row id, either set by addRecord
        // or read from the table. Every column except id is overwritten.
        ContentValues values = recordToContentValues(record);
        SQLiteDatabase db = getWritableDB();
        db.update(DatabaseHelper.RECORD_TABLE, values, DatabaseHelper.RECORD_ID + "=?", new String[]{record.getId() + ""});
        db.close();
    }

    public void updateRecords(ArrayList<Record> records) {
        SQLiteDatabase db = getWritableDB();

        // One connection is reused for the whole list. No transaction wraps the loop, so each
        // update is applied on its own, one after another.
        for (Record record : records) {
            Log.e("updateRecords",record.getWeight()+" == ");
            db.update(DatabaseHelper.RECORD_TABLE, recordToContentValues(record), DatabaseHelper.RECORD_ID + "=?", new String[]{record.getId() + ""});
        }
        db.close();
    }

    private ContentValues recordToContentValues(Record record) {
        // Maps every record column except id, which serves as the WHERE key in the update methods.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.RECORD_USERID, record.getUid());
        values.put(DatabaseHelper.RECORD_TIME, DateUtils.getStringFromDate(record.getTime(), "yyyy-MM-dd HH:mm:ss"));
        values.put(DatabaseHelper.RECORD_WEIGHT, record.getWeight());
        values.put(DatabaseHelper.RECORD_FAT, record.getFat());
        values.put(DatabaseHelper.RECORD_WATER, record.getWater());
        values.put(DatabaseHelper.RECORD_MUSCLE, record.getMuscle());
        values.put(DatabaseHelper.RECORD_BONE, record.getBone());
        values.put(DatabaseHelper.RECORD_BMI, record.getBmi());
        values.put(DatabaseHelper.RECORD_BMR, record.getBmr());
        values.put(DatabaseHelper.RECORD_IS_SYNC, record.getIsSync());
        values.put(DatabaseHelper.RECORD_LONGITUDE, record.getLongitude());
        values.put(DatabaseHelper.RECORD_LATITUDE, record.getLatitude());
        values.put(DatabaseHelper.RECORD_IS_INPUT, record.getIsInput());
        values.put(DatabaseHelper.RECORD_IP_ADDRESS, record.getIpAddress());
        values.put(DatabaseHelper.RECORD_CONNECT_TYPE, record.getConnectType());
        values.put(DatabaseHelper.RECORD_IS_REMOVED, record.getIsRemoved());

        return values;
    }
}
