/*
 * Runs once at process start, before any activity, to initialize crash reporting and to set the
 * app-wide night mode from the stored dark-mode preference.
 */
package com.dorrivio.android.airscaleu;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.tencent.bugly.crashreport.CrashReport;
import com.dorrivio.android.airscaleu.data.DataPreference;

public class BaseApplication extends Application {
  @Override public void onCreate() {
    super.onCreate();
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    // Setting the default here lets every AppCompat activity start in the saved theme.
    AppCompatDelegate.setDefaultNightMode(DataPreference.getInstance(getApplicationContext()).isDarkMode() ?
        AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
  }
}
