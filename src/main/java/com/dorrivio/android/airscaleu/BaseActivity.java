/*
 * Shared base for the app's screens. On creation it styles the status bar from the dark-mode
 * setting, applies the locale, and registers the activity with AppManager, removing it again on
 * destroy. Static helpers check runtime permissions and prepare camera output: callers get a file
 * from getImageFile and then pass it to getImageFileProvider for a Uri.
 */
package com.dorrivio.android.airscaleu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dorrivio.android.airscaleu.utils.AppManager;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;

import java.io.File;

public class BaseActivity extends AppCompatActivity {
  public static final int IO_STREAM_CODE = 1987;
  public static final String[] IO_STREAM = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
      , Manifest.permission.READ_EXTERNAL_STORAGE};
  /**
   * Request code paired with the permission array below.
   */
  public static final int CAMERA_EXTERNAL_CODE = 2999;
  public static final String[] CAMERA_EXTERNAL_PERMISSION = new String[]{Manifest.permission.CAMERA
      , Manifest.permission.WRITE_EXTERNAL_STORAGE};

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Light mode gets dark status bar icons so they stay visible on a light background.
    switchStatusColor(!Setting.isDarkMode);
    Tools.setLocale(this);
    AppManager.getInstance().pushActivity(self());
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    AppManager.getInstance().removeActivity(self());
  }

  /**
   * On Android 6.0 and later this returns true when CAMERA is not granted; below 6.0 it returns
   * true unconditionally.
   */
  public static boolean checkCameraPermission(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Pre-Marshmallow
      return true;
    }
    return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
        PackageManager.PERMISSION_GRANTED;
  }

  public static boolean checkWritePermission(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Pre-Marshmallow
      return true;
    }
    // True if either storage permission is missing, so one denied permission is enough to report
    // the pair as not granted.
    return ((ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) ||
        (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED));
  }

  /**
   * Builds a path under AirScaleU/pictures on external storage, named from the current
   * milliseconds plus ".jpg"; the file itself is not created. Returns null if the storage root is
   * missing and cannot be made, or if an exception is thrown before the File is built.
   */
  @Nullable public static File getImageFile(Context context) {
    File file = null;
    try {
      File tmp_root = new File(Environment.getExternalStorageDirectory()
          .getAbsolutePath());

      if (!tmp_root.exists()) {
        if (!tmp_root.mkdirs()) {
          return null;
        }
      }
      tmp_root = new File(tmp_root.getPath() + File.separator +
          "AirScaleU" + File.separator + "pictures");
      // mkdirs returns false when the folder already exists; its result is not used here.
      tmp_root.mkdirs();

      file = new File(tmp_root.getAbsolutePath() + File.separator +
          System.currentTimeMillis() + ".jpg");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file;
  }

  public static Uri getImageFileProvider(Context context, File file) {
    Uri imageUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //如果在Android7.0以上,使用FileProvider获取Uri
      imageUri = FileProvider.getUriForFile(context
          , "com.dorrivio.android.airscale.provider", file);
    } else { //否则使用Uri.fromFile(file)方法获取Uri
      imageUri = Uri.fromFile(file);
    }
    return imageUri;
  }

  public Activity self() {
    return this;
  }

  /**
   * Both branches lay content out behind the status bar; light mode adds dark status bar icons,
   * the other branch adds LAYOUT_STABLE instead.
   */
  public void switchStatusColor(boolean isLight) {
    if (isLight) {
      getWindow().getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
  }
}
