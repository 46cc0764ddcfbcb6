/*
 * Gives static logging entry points in message-only and tag-plus-message forms. Because every body
 * is empty, arguments are still evaluated at the call site but nothing is written.
 */
package com.dorrivio.android.airscaleu.utils;

// 日志输出已关闭，所有方法均不做任何事
public class LogUtils {
    public static final boolean SHOW_LOG = false;
    private static final String TAG = "AirScale U";
    private static final String STRING_SEPARATOR = " ";


    public static void i(Object msg) {
    }

    public static void d(Object msg) {
    }

    public static void v(Object msg) {
    }

    public static void w(Object msg) {
    }

    public static void e(Object msg) {
    }


    public static void i(String tag, Object msg) {
    }

    public static void d(String tag, Object msg) {
    }

    public static void v(String tag, Object msg) {
    }

    public static void w(String tag, Object msg) {
    }

    public static void e(String tag, Object msg) {
    }

    public static void d(String tag, String msg, String msgErr){
    }

}
