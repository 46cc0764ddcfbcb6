package com.dorrivio.android.airscaleu.utils;

import android.app.Activity;
import android.content.Context;

import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.vo.User;

/**
 * The signed-in session in memory: user, email, token, and the temporary user a login with an
 * incomplete profile hands to the profile editor.
 */
public class UserUtils {
    private static UserUtils sInstance;

    private User mUser;
    private String mEmail;
    private String mToken;
    private User mTempUser;

    private UserUtils() {
    }

    public static synchronized UserUtils getInstance() {
        if (sInstance == null) {
            sInstance = new UserUtils();
        }
        return sInstance;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public User getTempUser() {
        return mTempUser;
    }

    public void setTempUser(User tempUser) {
        mTempUser = tempUser;
    }

    /**
     * Inserts the user, or updates the local row that has the same email (the user then takes
     * that row's id).
     */
    public void addUser(Context context, User user) {
        DatabaseOperator operator = new DatabaseOperator(context);
        User stored = operator.getUserByEmail(user.getEmail());
        if (stored == null) {
            operator.addUser(user);
        } else {
            user.setId(stored.getId());
            operator.updateUser(user);
        }
    }

    /**
     * Clears the session and the saved account and token, as SettingFragment's logout does.
     */
    public static void userLogout(Activity activity) {
        UserUtils utils = getInstance();
        utils.setUser(null);
        utils.setToken(null);
        utils.setEmail(null);
        DataPreference.getInstance(activity).saveUserAccount("");
        DataPreference.getInstance(activity).saveUserToken("");
    }
}
