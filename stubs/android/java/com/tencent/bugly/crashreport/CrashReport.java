// Stand-in for the Bugly crash-reporting SDK, whose service reports to its maker's servers (unreachable
// here): an uncaught exception is logged with the app id, then handed to the handler that was there before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String sAppId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        boolean installed = sAppId != null;
        sAppId = appId;
        if (installed) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "Crash in thread " + thread.getName() + ", app id " + sAppId, e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }
}
