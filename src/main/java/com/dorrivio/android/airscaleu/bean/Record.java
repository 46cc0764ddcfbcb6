/*
 * One weighing record, built either with body values only or with sync, location, input, ip,
 * connection and removed flags as well, and read back through getters or as the map
 * recordToHashMap builds for upload. The full constructor chains to the short one and then fills
 * the remaining fields, so both paths set the body values the same way. Body values and isSync are
 * public fields, so other code can change them directly.
 */
package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.YHConstants;
import com.dorrivio.android.airscaleu.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One weighing: weight and bone in kg, fat, water and muscle in percent, bmr in kcal.
 */
public class Record {
    public int id;
    public int uid;
    private Date time;
    public float weight;
    public float fat;
    public float water;
    public float muscle;
    public float bone;
    public float bmi;
    public float bmr;
    public int isSync;
    private double lng;
    private double lat;
    private int isInput;
    private String ip;
    private int connectType;
    private int isRemoved;

    /**
     * The delegated call sets id, time and the seven body values first; only the extra fields are
     * set here.
     */
    public Record(int id, int uid, Date time, float weight, float fat, float water, float muscle,
                  float bone, float bmi, float bmr, int isSync, double lng, double lat, int isInput,
                  String ip, int connectType, int isRemoved) {
        this(id, time, weight, fat, water, muscle, bone, bmi, bmr);
        this.uid = uid;
        this.isSync = isSync;
        this.lng = lng;
        this.lat = lat;
        this.isInput = isInput;
        this.ip = ip;
        this.connectType = connectType;
        this.isRemoved = isRemoved;
    }

    /**
     * Fields this constructor does not set keep Java defaults: uid, isSync, isInput, connectType
     * and isRemoved are 0, lng and lat 0.0, ip null, and recordToHashMap sends those defaults as
     * they are.
     */
    public Record(int id, Date time, float weight, float fat, float water, float muscle, float bone,
                  float bmi, float bmr) {
        this.id = id;
        this.time = time;
        this.weight = weight;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
        this.bmi = bmi;
        this.bmr = bmr;
    }

    /**
     * Upload form: body values as whole tenths (65.5 kg -> 655), time as yyyy-MM-dd HH:mm:ss.
     */
    public Map<String, Object> recordToHashMap() {
        Map<String, Object> map = new HashMap<>();
        // DateUtils returns null for a null date, so a record without a time puts a null value
        // under the time key.
        map.put(YHConstants.kTime, DateUtils.getStringFromDate(time, YHConstants.DATE_TIME_FORMAT_STRING));
        // Math.round on a float gives an int, rounding half up; e.g. fat 22.37 becomes 223.7 and
        // then 224.
        map.put(YHConstants.kWeight, Math.round(weight * 10));
        map.put(YHConstants.kFat, Math.round(fat * 10));
        map.put(YHConstants.kWater, Math.round(water * 10));
        map.put(YHConstants.kMuscle, Math.round(muscle * 10));
        map.put(YHConstants.kBone, Math.round(bone * 10));
        map.put(YHConstants.kBmi, Math.round(bmi * 10));
        map.put(YHConstants.kBmr, Math.round(bmr * 10));
        // Location, ip and the flags go out unscaled, unlike the body values above.
        map.put(YHConstants.kLatitude, lat);
        map.put(YHConstants.kLongitude, lng);
        map.put(YHConstants.kIpAddress, ip);
        map.put(YHConstants.kConnectType, connectType);
        map.put(YHConstants.kIsInput, isInput);
        map.put(YHConstants.kIsRemoved, isRemoved);
        return map;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public Date getTime() {
        return time;
    }

    public float getWeight() {
        return weight;
    }

    public float getFat() {
        return fat;
    }

    public float getWater() {
        return water;
    }

    public float getMuscle() {
        return muscle;
    }

    public float getBone() {
        return bone;
    }

    public float getBmi() {
        return bmi;
    }

    public float getBmr() {
        return bmr;
    }

    public int getIsSync() {
        return isSync;
    }

    /**
     * isSync is the one field with a setter.
     */
    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public double getLongitude() {
        return lng;
    }

    public double getLatitude() {
        return lat;
    }

    public int getIsInput() {
        return isInput;
    }

    public String getIpAddress() {
        return ip;
    }

    public int getConnectType() {
        return connectType;
    }

    public int getIsRemoved() {
        return isRemoved;
    }
}
