/*
 * Settings screen that shows the current weight unit and language and lets the user change unit,
 * language and light or dark appearance, change password, open the about page, go back, open the
 * side menu, or log out. Each choice is written both to static fields on Setting, which other
 * screens read, and to DataPreference so it survives a restart. The inner ViewHolder owns the
 * views and handles every click. It looks its views up through getView(), so it is built in
 * onViewCreated before onActivityCreated fills in the labels. Language and appearance changes
 * relaunch an activity so that freshly inflated views pick up the new resources.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.ui.AboutActivity;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.ui.SplashActivity;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.vo.User;
import com.dorrivio.android.airscaleu.widget.UpdatePasDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingFragment extends Fragment {

    /**
     * Takes no arguments, so the fragment carries no state in a Bundle; everything it shows is
     * read from Setting when the activity is created.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }
    /**
     * Created in onViewCreated and first read in onActivityCreated; the fragment lifecycle calls
     * the former first, so the holder is ready when the labels are set.
     */
    private ViewHolder viewHolder;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run here and not earlier, because the ViewHolder constructor finds its views
        // through getView(), which returns the inflated layout only once onCreateView has returned
        // it.
        viewHolder = new ViewHolder();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labels show the in-memory Setting values: the unit string as it is stored, and the
        // stored language code turned into a display name.
        viewHolder.tv_unit.setText(Setting.WEIGHT_UNIT_STRING);
        viewHolder.tv_language.setText(getLanguage(Setting.LANGUAGE));
    }

    /**
     * Maps a stored locale string to a localized display name by comparing it with each supported
     * Locale's toString(). For example "zh_CN" matches SIMPLIFIED_CHINESE and "ko" matches KOREAN.
     * Any other value falls through to English, including null, since equals is called on the
     * constant.
     */
    public String getLanguage(String language) {
        if (Locale.SIMPLIFIED_CHINESE.toString().equals(language)) {
            return getString(R.string.language_simple_chinese);
        } else if(Locale.KOREAN.toString().equals(language)) {
            return getString(R.string.language_korean);
        } else if(Setting.SPANISH.toString().equals(language)) {
            return getString(R.string.language_spanish);
        } else {
            return getString(R.string.language_english);
        }
    }

    /**
     * 功能描述：界面控件的实例定义</p>
     */
    class ViewHolder implements View.OnClickListener {
        /**
         * Both labels are also set directly by the pickers below, so the screen shows a new choice
         * without being rebuilt.
         */
        TextView tv_unit;
        TextView tv_language;

        ViewHolder() {
            View view = getView();
            tv_unit = view.findViewById(R.id.tv_unit);
            tv_language = view.findViewById(R.id.tv_language);
            // Every listener registered here is dispatched through onClick by view id; a new
            // button needs both a registration here and a case there.
            view.findViewById(R.id.menu_button).setOnClickListener(this);
            view.findViewById(R.id.back_button).setOnClickListener(this);
            view.findViewById(R.id.weight_button).setOnClickListener(this);
            view.findViewById(R.id.language_button).setOnClickListener(this);
            view.findViewById(R.id.update_pas_button).setOnClickListener(this);
            view.findViewById(R.id.user_interface_button).setOnClickListener(this);
            view.findViewById(R.id.about_button).setOnClickListener(this);
            view.findViewById(R.id.logout_button).setOnClickListener(this);
        }

        /**
         * Offers dark and light appearance; index 0 means dark and 1 means light, both in the item
         * order and in the preselected index below.
         */
        private void showDarkModeDialog() {
            final List<String> items = new ArrayList<>();

            items.add(getString(R.string.dark_mode));
            items.add(getString(R.string.light_mode));

            OptionsPickerView pickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // Choosing the mode that is already active returns before anything is saved,
                    // so the restart only happens on a real change.
                    if (options1 == 0 && Setting.isDarkMode) return;
                    if (options1 == 1 && !Setting.isDarkMode) return;
                    Setting.isDarkMode = options1 == 0;
                    // The preference is saved before the activity check, so even if the fragment
                    // has detached, the new mode is stored for the next launch.
                    DataPreference.getInstance(getActivity()).saveDarkMode(Setting.isDarkMode);
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // Setting the default night mode, then starting SplashActivity and finishing
                    // the current activity, starts the whole UI again under the new theme rather
                    // than only this fragment.
                    AppCompatDelegate.setDefaultNightMode((Setting.isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO));
                    Intent intent = new Intent(getContext(), SplashActivity.class);
                    startActivity(intent);
                    activity.finish();
                }}).setSubmitText(getString(R.string.act_btn_confirm))//确定按钮文字
                    .setCancelText(getString(R.string.act_btn_cancel))//取消按钮文字
                    .setTitleText(getString(R.string.lbl_appearance))//标题
                    .setSubCalSize(15)//确定和取消按钮大小
                    .setTitleSize(16)//标题文字大小
                    .setTitleColor(Color.WHITE)//标题文字颜色
                    .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                    .setCancelColor(Color.WHITE)//取消按钮文字颜色
                    .setTextColorCenter(Color.WHITE)//设置选中item文字颜色
                    .setTextColorOut(Color.parseColor("#afafaf"))//设置非选中item文字颜色
                    .setTitleBgColor(Color.parseColor("#4a4a4a"))//标题背景颜色
                    .setBgColor(Color.parseColor("#4a4a4a"))//滚轮背景颜色
                    .setContentTextSize(15)//滚轮文字大小
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(Setting.isDarkMode ? 0 : 1, 0, 0)//设置默认选中项
                    .setOutSideCancelable(true)//是否可点击屏幕外取消
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .build();

            // Only the first wheel is filled, so onOptionsSelect gets its choice in options1
            // alone.
            pickerView.setPicker(items);
            pickerView.show();
        }

        /**
         * Offers kilograms and pounds; the picker always opens on "kg" because the preselected
         * index is fixed at 0.
         */
        private void showWeightOptionDialog() {
            final List<String> items = new ArrayList<>();

            items.add("kg");
            items.add("lb");

            OptionsPickerView pickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    tv_unit.setText(items.get(options1));
                    // Index 0 selects kilograms and every other index pounds, and the enum value
                    // and its display string in Setting are always set as a pair.
                    if (options1 == 0) {
                        Setting.WEIGHT_UNIT = Setting.WeightUnit.WEIGHT_UNIT_KG;
                        Setting.WEIGHT_UNIT_STRING = Setting.WeightUnitString.WEIGHT_UNIT_KG;
                    } else {
                        Setting.WEIGHT_UNIT = Setting.WeightUnit.WEIGHT_UNIT_LB;
                        Setting.WEIGHT_UNIT_STRING = Setting.WeightUnitString.WEIGHT_UNIT_LB;
                    }
                    // Stores the displayed text, "kg" or "lb", rather than the enum. It then sends
                    // an app-wide "ACTION_UPDATE_UNIT" broadcast so any registered receiver can
                    // redraw weights in the new unit.
                    DataPreference.getInstance(getContext()).saveWeightUnit(items.get(options1));
                    Intent intent = new Intent("ACTION_UPDATE_UNIT");
                    getContext().sendBroadcast(intent);
                }}).setSubmitText(getString(R.string.act_btn_confirm))//确定按钮文字
                    .setCancelText(getString(R.string.act_btn_cancel))//取消按钮文字
                    .setTitleText(getString(R.string.title_activity_units))//标题
                    .setSubCalSize(15)//确定和取消按钮大小
                    .setTitleSize(16)//标题文字大小
                    .setTitleColor(Color.WHITE)//标题文字颜色
                    .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                    .setCancelColor(Color.WHITE)//取消按钮文字颜色
                    .setTextColorCenter(Color.WHITE)//设置选中item文字颜色
                    .setTextColorOut(Color.parseColor("#afafaf"))//设置非选中item文字颜色
                    .setTitleBgColor(Color.parseColor("#4a4a4a"))//标题背景颜色
                    .setBgColor(Color.parseColor("#4a4a4a"))//滚轮背景颜色
                    .setContentTextSize(15)//滚轮文字大小
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 0, 0)//设置默认选中项
                    .setOutSideCancelable(true)//是否可点击屏幕外取消
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .build();

            pickerView.setPicker(items);
            pickerView.show();
        }

        /**
         * The item order here must match the switch cases in the listener: 0 English, 1 simplified
         * Chinese, 2 Korean, 3 Spanish.
         */
        private void showLanguageOptionDialog() {
            final List<String> items = new ArrayList<>();

            items.add(getString(R.string.language_english));
            items.add(getString(R.string.language_simple_chinese));
            items.add(getString(R.string.language_korean));
            items.add(getString(R.string.language_spanish));

            OptionsPickerView pickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    tv_language.setText(items.get(options1));
                    Locale locale;
                    // Turns the picked index into a Locale; an index outside 0 to 3 falls back to
                    // English, the same default that getLanguage uses.
                    switch (options1) {
                        case 0:
                            locale = Locale.ENGLISH;
                            break;
                        case 1:
                            locale = Locale.SIMPLIFIED_CHINESE;
                            break;
                        case 2:
                            locale = Locale.KOREAN;
                            break;
                        case 3:
                            locale = Setting.SPANISH;
                            break;
                        default:
                            locale = Locale.ENGLISH;
                            break;
                    }
                    // Setting.LANGUAGE holds the Locale's toString() form, which is exactly what
                    // getLanguage compares against when this screen is shown again.
                    Setting.LANGUAGE = locale.toString();
                    // Reference comparison works here because case 1 assigns the very
                    // SIMPLIFIED_CHINESE constant, so this is true only for that choice.
                    Setting.isChinese = (locale == Locale.SIMPLIFIED_CHINESE);
                    //保存在本地
                    DataPreference.getInstance(getContext()).saveAppLanguage(locale.toString());
                    //上传到用户账户信息中
                    uploadUserInfo(locale);
                }}).setSubmitText(getString(R.string.act_btn_confirm))//确定按钮文字
                    .setCancelText(getString(R.string.act_btn_cancel))//取消按钮文字
                    .setTitleText(getString(R.string.act_set_txt_multilingual))//标题
                    .setSubCalSize(15)//确定和取消按钮大小
                    .setTitleSize(16)//标题文字大小
                    .setTitleColor(Color.WHITE)//标题文字颜色
                    .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                    .setCancelColor(Color.WHITE)//取消按钮文字颜色
                    .setTextColorCenter(Color.WHITE)//设置选中item文字颜色
                    .setTextColorOut(Color.parseColor("#afafaf"))//设置非选中item文字颜色
                    .setTitleBgColor(Color.parseColor("#4a4a4a"))//标题背景颜色
                    .setBgColor(Color.parseColor("#4a4a4a"))//滚轮背景颜色
                    .setContentTextSize(15)//滚轮文字大小
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 0, 0)//设置默认选中项
                    .setOutSideCancelable(true)//是否可点击屏幕外取消
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .build();

            pickerView.setPicker(items);
            pickerView.show();
        }

        /**
         * 上传信息到服务器上
         */
        private void uploadUserInfo(Locale locale) {
            // Sends the full profile from the cached User together with the new language, so a
            // cached user and token must already be set; the request carries every field, not just
            // the language.
            String token = UserUtils.getInstance().getToken();
            User user = UserUtils.getInstance().getUser();
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("name", user.name);
            params.put("gender", String.valueOf(user.gender));
            // Birthday goes out as a date only; for example, 5 March 1990 becomes "1990-03-05".
            params.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(user.birthday));
            params.put("height", String.valueOf(user.height));
            params.put("goalWeight", String.valueOf(user.goalWeight));
            // Reads Setting.LANGUAGE, which the language picker has just overwritten, so the
            // request carries the new choice as converted by Tools.getReqLanguage.
            params.put("language", Tools.getReqLanguage(Setting.LANGUAGE));
            HttpManager.setUserInfo(params, new HttpCallback<CommonResult>(getActivity()) {
                @Override
                public void onSuccess(CommonResult data) {
                    // Both outcomes apply the locale, so the app switches language even when the
                    // upload fails; only the account copy then keeps the old language.
                    updateAppLocale(locale); // 更新APP的语言设置
                }

                @Override
                public void onFail(String error) {
                    updateAppLocale(locale); // 更新APP的语言设置
                }
            });
        }

        /**
         * 重启设置APP语言
         */
        private void updateAppLocale(Locale locale) {
            // Overwrites the shared Resources configuration and then restarts MainActivity so
            // every view is inflated again in the new language. A fragment already detached does
            // neither; the chosen language then applies when a screen next opens.
            if (locale == null) return;
            Activity activity = getActivity();
            if (activity == null) return;

            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            // The current display metrics are passed back unchanged, so the update alters only the
            // locale and not density or screen size.
            DisplayMetrics dm = resources.getDisplayMetrics();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, dm);
            //再重启MainActivity，更新语言
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
            activity.finish();
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the ids registered in the constructor. The menu and back buttons cast
            // the host to MainActivity, so this fragment expects to be shown inside that activity.
            switch (view.getId()) {
                case R.id.menu_button: {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        activity.showLeftMenu();
                    }
                    break;
                }
                case R.id.back_button: {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        // Passing null leaves the choice of which fragment to show next to
                        // MainActivity.switchMenuFragment.
                        activity.switchMenuFragment(null);
                    }
                    break;
                }
                case R.id.weight_button: {
                    showWeightOptionDialog();
                    break;
                }
                case R.id.language_button: {
                    showLanguageOptionDialog();
                    break;
                }
                case R.id.update_pas_button: {
                    // The dialog is shown and left on its own; this fragment keeps no reference to
                    // it and reads no result.
                    UpdatePasDialog pasDialog = new UpdatePasDialog(getActivity());
                    pasDialog.show();
                    break;
                }
                case R.id.user_interface_button: {
                    showDarkModeDialog();
                    break;
                }
                case R.id.about_button: {
                    AboutActivity.launch(getActivity());
                    break;
                }
                case R.id.logout_button: {
                    // Logout happens only after the user confirms in the alert. The lambda runs
                    // later, so the activity is fetched again and checked for null inside it.
                    WarnUtils.AlertDialog(getActivity(), getString(R.string.fra_set_txt_logout), true, () -> {
                        MainActivity activity = (MainActivity)getActivity();
                        if (activity != null) {
                            // The email is read before it is cleared, so it can still be passed to
                            // LoginActivity below.
                            String email = UserUtils.getInstance().getEmail();
                            UserUtils.getInstance().setUser(null);
                            UserUtils.getInstance().setToken(null);
                            UserUtils.getInstance().setEmail(null);
                            // Both the in-memory fields and the stored account and token are
                            // cleared, with empty strings on disk, so a later start does not find
                            // the old session.
                            DataPreference.getInstance(activity).saveUserAccount("");
                            DataPreference.getInstance(activity).saveUserToken("");
                            // LoginActivity is started first and the main activity is finished
                            // after it, so pressing back cannot return to the logged-out screen.
                            LoginActivity.launch(activity, email, null);
                            activity.finish();
                        }
                    });
                    break;
                }
            }
        }
    }
}
