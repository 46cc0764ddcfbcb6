/*
 * Splash screen that first applies the saved settings to the static Setting fields: app language,
 * weight unit and dark mode. It then goes fullscreen and shows WelcomeFragment when the app is
 * activated, or ActivateFragment when it is not. Only the activated path schedules finishSplash
 * after 3000 ms. finishSplash sends the user to login when no token is stored, or loads the cached
 * user into UserUtils and opens the main screen. onDestroy removes the pending runnable so it
 * cannot fire after this activity is gone.
 */
package com.dorrivio.android.airscaleu.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.ui.fragment.ActivateFragment;
import com.dorrivio.android.airscaleu.ui.fragment.WelcomeFragment;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.util.Locale;

/**
 * 刚进入APP时的欢迎界面
 */
public class SplashActivity extends BaseActivity {
  private Handler mainHandler = null;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    initInfo();//在 super 之前初始化语言等设置
    super.onCreate(savedInstanceState);
    //全屏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash);
    mainHandler = new Handler();

    boolean activated = DataPreference.getInstance(getApplicationContext()).isActivated();
    Fragment fragment = activated ? WelcomeFragment.newInstance() : ActivateFragment.newInstance();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fl_content, fragment);
    // commitAllowingStateLoss avoids the exception a plain commit throws after the state is saved.
    transaction.commitAllowingStateLoss();

    // In the unactivated case this method schedules no timed exit.
    if (activated) mainHandler.postDelayed(finishRunnable, 3000);
  }

  /**
   * 设置
   */
  private void initInfo() {
    setAppLanguage();
    setWeightUnit();
    Setting.isDarkMode = DataPreference.getInstance(getApplicationContext()).isDarkMode();
  }

  /**
   * 设置 APP语言
   */
  private void setAppLanguage() {
    // The stored value is compared with Locale.toString() forms such as "zh_CN" or "ko". Any
    // stored value that doesn't match falls back to English.
    String appLanguage = DataPreference.getInstance(getApplicationContext()).getAppLanguage();
    Locale current;
    Resources resources = getResources();
    Configuration configuration = resources.getConfiguration();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    if (!TextUtils.isEmpty(appLanguage)) {
      if (appLanguage.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
        current = Locale.SIMPLIFIED_CHINESE;
      } else if (appLanguage.equals(Locale.KOREAN.toString())) {
        current = Locale.KOREAN;
      } else if (appLanguage.equals(Setting.SPANISH.toString())) {
        current = Setting.SPANISH;
      } else {
        // 英文
        current = Locale.ENGLISH;
      }
    } else {
      // Only the language code is compared, so a system locale of "zh_TW" also maps to simplified
      // Chinese. The result is saved, so later launches take the stored-value branch.
      String systemLanguage = Locale.getDefault().getLanguage();
      if (systemLanguage.equals(Locale.CHINESE.toString())) {
        //中文
        current = Locale.SIMPLIFIED_CHINESE;
      } else if (systemLanguage.equals(Locale.KOREAN.toString())) {
        //韩文
        current = Locale.KOREAN;
      } else if (systemLanguage.equals(Setting.SPANISH.getLanguage())) {
        //西班牙文
        current = Setting.SPANISH;
      } else {
        current = Locale.ENGLISH;
      }
      DataPreference.getInstance(getApplicationContext()).saveAppLanguage(current.toString());
    }
    Setting.LANGUAGE = current.toString();
    // This reference comparison works because current is assigned the constant itself.
    Setting.isChinese = current == Locale.SIMPLIFIED_CHINESE;

    // setLocale exists only from API 17. Older versions set the public locale field instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLocale(current);
    } else {
      configuration.locale = current;
    }
    resources.updateConfiguration(configuration, displayMetrics);
  }

  /**
   * 设置 单位
   */
  private void setWeightUnit() {
    // Any value other than "lb", including null, selects kilograms.
    if ("lb".equals(DataPreference.getInstance(getApplicationContext()).getWeightUnit())) {
      Setting.WEIGHT_UNIT_STRING = Setting.WeightUnitString.WEIGHT_UNIT_LB;
      Setting.WEIGHT_UNIT = Setting.WeightUnit.WEIGHT_UNIT_LB;
    } else {
      Setting.WEIGHT_UNIT_STRING = Setting.WeightUnitString.WEIGHT_UNIT_KG;
      Setting.WEIGHT_UNIT = Setting.WeightUnit.WEIGHT_UNIT_KG;
    }
  }

  /**
   * A single instance is kept so the same object that is posted can later be removed in onDestroy.
   */
  Runnable finishRunnable = () -> finishSplash();

  public void finishSplash() {
    String token = DataPreference.getInstance(getApplicationContext()).getUserToken();
    String account = DataPreference.getInstance(getApplicationContext()).getUserAccount();
    // An empty token means no session, so the user goes to login. Otherwise the stored account
    // email is used to load the cached user.
    if (TextUtils.isEmpty(token)) {
      // 跳转登录
      LoginActivity.launch(self());
    } else {
      // 跳转主页
      // 获取本地存储的用户数据
      User user = new DatabaseOperator(self()).getUserByEmail(account);
      UserUtils userUtils = UserUtils.getInstance();
      userUtils.setUser(user);
      userUtils.setEmail(account);
      userUtils.setToken(token);
      MainActivity.launch(self());
    }
    // Both branches finish this activity, so pressing back does not return to the splash.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // This cancels the delayed jump if the user leaves within the 3 seconds. mainHandler is always
    // set in onCreate before this can run.
    mainHandler.removeCallbacks(finishRunnable);
  }
}
