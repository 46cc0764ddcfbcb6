package com.dorrivio.android.airscaleu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public class Tools {
    public static Gson gson = new Gson();

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * App locale string (Setting.LANGUAGE, e.g. "zh_CN", "ko", "es_ES", "en") to the server's
     * language code: "zh", "ko", "es", else "en".
     */
    public static String getReqLanguage(String appLanguage) {
        String lang = appLanguage == null ? "" : appLanguage.split("_")[0];
        switch (lang) {
            case "zh":
            case "ko":
            case "es":
                return lang;
            default:
                return "en";
        }
    }

    /**
     * The locale Setting.LANGUAGE names; English when it is unset or unknown, as SplashActivity does.
     */
    public static Locale getAppLocale() {
        String language = Setting.LANGUAGE;
        if (Locale.SIMPLIFIED_CHINESE.toString().equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (Locale.KOREAN.toString().equals(language)) {
            return Locale.KOREAN;
        } else if (Setting.SPANISH.toString().equals(language)) {
            return Setting.SPANISH;
        }
        return Locale.ENGLISH;
    }

    public static void setLocale(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getAppLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Same length and bytes; two nulls are equal, one null is not.
     */
    public static boolean isByteArrayEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static int byte2Int(byte b) {
        return b & 0xff;
    }

    /**
     * Checks a scale frame (8 bytes: 0x55 0xAA, state, weight lo/hi, resistance lo/hi, check):
     * the last byte is the check, the low 8 bits of the sum of all bytes before it, header
     * included. E.g. 55 AA 80 2C 02 F4 01 -> sum 0x2A2 -> check A2.
     */
    public static boolean checkBufferSum(byte[] buffer) {
        int sum = 0;
        for (int i = 0; i < buffer.length - 1; i++) {
            sum += byte2Int(buffer[i]);
        }
        return (sum & 0xff) == byte2Int(buffer[buffer.length - 1]);
    }
}
