/*
 * Persists app settings and small per-user data in one private SharedPreferences file whose name
 * comes from a string resource. Flags and plain strings are stored under single keys. Sync times,
 * the activation record and the per-email list of user_pas entries are turned into JSON with the
 * shared Gson instance and parsed back on every read. Each save calls commit(), so the write is
 * finished before the method returns. The map and list saves load the stored value, change it and
 * write the whole JSON back.
 */
package com.dorrivio.android.airscaleu.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.vo.ActivateCodeVo;
import com.dorrivio.android.airscaleu.vo.UserPasVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPreference {

    public static DataPreference sharedPreferencesUtil;
    private SharedPreferences preferences = null;

    private DataPreference() {
    }

    private DataPreference(Context context) {
        // The instance holds only this handle, so instances built from the same app's contexts
        // read and write the same file and see each other's commits.
        this.preferences = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_setting), Context.MODE_PRIVATE);
    }

    public static DataPreference getInstance(Context context) {
        if (sharedPreferencesUtil == null) {
            sharedPreferencesUtil = new DataPreference(context);
        }
        return new DataPreference(context);
    }

    public void saveDarkMode(boolean dark_mode) {
        preferences.edit()
                .putBoolean("is_dark_mode", dark_mode)
                .commit();
    }

    public boolean isDarkMode()
    {
        return preferences.getBoolean("is_dark_mode",false);
    }

    public void saveAgreement(boolean agree) {
        preferences.edit()
                .putBoolean("is_agree", agree)
                .commit();
    }

    public boolean isAgreement()
    {
        return preferences.getBoolean("is_agree",false);
    }

    public void saveActivate(boolean activated) {
        preferences.edit()
                .putBoolean("is_activate", activated)
                .commit();
    }

    public boolean isActivated()
    {
        return preferences.getBoolean("is_activate",false);
    }

    public void saveUserAccount(String email){
        preferences.edit()
                .putString("user_account", email)
                .commit();
    }

    public String getUserAccount()
    {
        return preferences.getString("user_account","");
    }

    public void saveUserToken(String token){
        preferences.edit()
                .putString("user_token",token)
                .commit();
    }

    public String getUserToken()
    {
        return preferences.getString("user_token","");
    }

    public void saveSyncTime(String email,String syncTime) {
        // This is a read-modify-write: the stored map is loaded, the entry for this email is added
        // or replaced, and the whole map is written back, so other emails keep their times.
        Map<String,String> syncTimeMap=getSyncTimeMap();
        if(syncTimeMap==null) syncTimeMap=new HashMap<>();
        syncTimeMap.put(email,syncTime);

        preferences.edit()
                .putString("last_sync_time", Tools.gson.toJson(syncTimeMap))
                .commit();
    }
    private Map<String,String> getSyncTimeMap()
    {
        // With nothing saved, the default "{}" parses to an empty map. Because raw Map.class is
        // used, Gson takes the value types from the JSON, and the values written by saveSyncTime
        // are strings.
        String syncTime = preferences.getString("last_sync_time", "{}");
        return Tools.gson.fromJson(syncTime, Map.class);
    }
    public String getSyncTimeByEmail(String email)
    {
        Map<String,String> syncTimeMap=getSyncTimeMap();
        // When no map or no non-empty time exists for the email, the result is the Unix epoch
        // formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        if(syncTimeMap==null) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0));
        String synTime=syncTimeMap.get(email);
        return TextUtils.isEmpty(synTime)?new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0)):synTime;
    }

    public void saveWeightUnit(String weight_unit) {
        preferences.edit()
                .putString("weight_unit", weight_unit)
                .commit();
    }

    public String getWeightUnit()
    {
        return preferences.getString("weight_unit","kg");
    }

    public void saveAppLanguage(String appLanguage) {
        preferences.edit()
                .putString("app_language", appLanguage)
                .commit();
    }

    public String getAppLanguage()
    {
        return preferences.getString("app_language","");
    }


    public void saveActivateInfo(ActivateCodeVo activateCodeVo) {
        // A null value leaves the stored info as it was. Exceptions from serializing or committing
        // are swallowed, so a failed save gives no signal.
        if(activateCodeVo==null) return;
        try {
            preferences.edit()
                    .putString("activate_info", Tools.gson.toJson(activateCodeVo))
                    .commit();
        }catch(Exception ex){

        }
    }

    public ActivateCodeVo getActivateInfo()
    {
        String activateInfo=preferences.getString("activate_info",null);
        // Never returns null: a missing, empty or unparsable value yields a new ActivateCodeVo.
        if(TextUtils.isEmpty(activateInfo)) return new ActivateCodeVo();
        ActivateCodeVo activateCodeVo=null;
        try {
            activateCodeVo= Tools.gson.fromJson(activateInfo,ActivateCodeVo.class);
        }catch(Exception ex){}

        return activateCodeVo!=null?activateCodeVo:new ActivateCodeVo();
    }

    public String getPasByEmail(String email)
    {
       // Scans the stored list in order, and the first entry whose email equals the argument wins.
       // The result is an empty string when the list is missing or has no match.
       List<UserPasVo> userPasVos=getUserPasVos();
       String pas="";
       if(userPasVos!=null && userPasVos.size()>0)
       {
           for(UserPasVo passVo:userPasVos)
           {
               if(passVo.email.equals(email)) {
                   pas = passVo.pas;
                   break;
               }
           }
       }

       return pas;
    }

    public void saveUserPas(String email,String pas)
    {
        // A null email or value returns without writing anything.
        if(email==null || pas==null) return;
        List<UserPasVo> userPasVos=getUserPasVos();
        if(userPasVos==null) {
            userPasVos=new ArrayList<>();
            userPasVos.add(new UserPasVo(email,pas));
        }
        else{
            // The loop does not break, so every stored entry with this email gets the new value. A
            // new entry is appended only when none matched.
            boolean email_in=false;
            for(UserPasVo passVo:userPasVos)
            {
                if(passVo.email.equals(email)) {
                    email_in=true;
                    passVo.pas = pas;

                }
            }

            if(!email_in){
                userPasVos.add(new UserPasVo(email,pas));
            }
        }

        preferences.edit()
                .putString("user_pas", Tools.gson.toJson(userPasVos))
                .commit();

    }

    public List<UserPasVo> getUserPasVos()
    {
        // Returns null, not an empty list, when nothing is stored or the JSON cannot be parsed, so
        // callers must check for null. The array is copied into an ArrayList so that saveUserPas
        // can append to it.
        String data=preferences.getString("user_pas",null);
        if(TextUtils.isEmpty(data)) return null;

        try{
            UserPasVo[] userPasVos=Tools.gson.fromJson(data,UserPasVo[].class);
            if(userPasVos==null) return null;
            List<UserPasVo> passVoList=new ArrayList<>(userPasVos.length);
            for(UserPasVo passVo:userPasVos)
            {
                passVoList.add(passVo);
            }
            return passVoList;
        }catch(Exception ex){}

        return null;
    }



}
