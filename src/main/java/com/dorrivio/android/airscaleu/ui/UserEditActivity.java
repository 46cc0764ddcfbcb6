/*
 * Edits name, gender, birthday, height and goal weight in one of two modes, chosen by whether the
 * pas extra is null. onCreate picks the current user or the temporary user, and ViewHolder fills
 * the form and routes clicks. The save button runs submit, which validates the form and calls
 * uploadUserInfo. On server code 0, the current-user mode stores the user and returns; the login
 * mode runs finishLogin. Code 1 runs invalidToken, which logs out.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.utils.AppManager;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑用户资料: the current user (pas null), or the temporary user of a login whose profile is
 * incomplete (pas set), which is signed in once the profile is saved.
 */
public class UserEditActivity extends BaseActivity {

    private ViewHolder holder;
    /**
     * Sent with every upload, and saved as the session token when a login is finished.
     */
    private String mToken;
    private String mEmail;
    /**
     * Null means editing the signed-in user; non-null means finishing a login, and finishLogin
     * stores it with the email.
     */
    private String mPas;
    private User mUser;

    /**
     * Pass a null pas to edit the current user, or a non-null pas to finish a login for that
     * email.
     */
    public static void launch(Activity activity, String token, String email, String pas) {
        Intent intent = new Intent(activity, UserEditActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        intent.putExtra("pas", pas);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mEmail = intent.getStringExtra("email");
        mPas = intent.getStringExtra("pas");
        if (mPas == null) {
            mUser = UserUtils.getInstance().getUser();
        } else {
            // In login mode the temporary user must already be set; the email from the intent is
            // written onto it.
            mUser = UserUtils.getInstance().getTempUser();
            mUser.setEmail(mEmail);
        }
        // The holder is built after mUser is chosen, because showUser reads it.
        holder = new ViewHolder();
        holder.showUser();
    }

    // 出生日期选择器
    private void showBirthdayDialog() {
        // The picker starts on the saved birthday, or on today when there is none.
        Calendar selectedDate = Calendar.getInstance();
        if (mUser.getBirthday() != null) {
            selectedDate.setTime(mUser.getBirthday());
        }
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months count from zero, so this is 1 February 1900; endDate stays now, so no
        // future day can be picked.
        startDate.set(1900, 1, 1);
        // The pattern matches the one showUser writes and submit parses.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The picked date only goes into the text view, and submit reads it back from there.
        TimePickerView pickerView = new TimePickerBuilder(this, (date, view) -> {
            holder.tv_birthday.setText(dateFormat.format(date));
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText(getString(R.string.act_btn_cancel))
                .setSubmitText(getString(R.string.act_btn_confirm))
                .setTextColorCenter(Color.WHITE)
                .setTextColorOut(Color.parseColor("#afafaf"))
                .setTitleSize(16)
                .setTitleText(getString(R.string.act_user_lbl_born))
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.WHITE)
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleBgColor(Color.parseColor("#4a4a4a"))
                .setBgColor(Color.parseColor("#4a4a4a"))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        pickerView.show();
    }

    /**
     * Text that is not a number becomes 0, and submit's range checks then judge it.
     */
    private float parseFloat(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // 提交
    private void submit() {
        String name = holder.name_edit.getText().toString().trim();
        String birthday = holder.tv_birthday.getText().toString();
        String heightStr = holder.height_edit.getText().toString().trim();
        String goalWeightStr = holder.goal_weight_edit.getText().toString().trim();
        // All four fields are required; the name and numbers are trimmed, so text made only of
        // spaces counts as empty.
        if (name.length() == 0 || birthday.length() == 0 || heightStr.length() == 0 || goalWeightStr.length() == 0) {
            WarnUtils.AlertDialog(self(), getString(R.string.user_edit_not_completed), false, null);
            return;
        }
        float height = parseFloat(heightStr);
        // Height must be in the range 0 to under 300: 299.9 passes and 300 is rejected.
        if (height >= 300f || height < 0f) {
            WarnUtils.AlertDialog(self(), getString(R.string.act_log_msg_height_interval) + " 300", false, null);
            return;
        }
        float goalWeight = parseFloat(goalWeightStr);
        // Goal weight must be above 0 and below 300, so a 0 from parseFloat is rejected here.
        if (goalWeight >= 300f || goalWeight <= 0f) {
            WarnUtils.AlertDialog(self(), getString(R.string.user_edit_goal_weight_interval), false, null);
            return;
        }
        Date birthdayDate;
        try {
            // The text comes from showUser or the picker, both in this pattern; if parsing fails,
            // submit returns without a message.
            birthdayDate = new SimpleDateFormat("yyyy/MM/dd").parse(birthday);
        } catch (ParseException e) {
            return;
        }
        // A birthday later than now is rejected.
        if (birthdayDate.getTime() > System.currentTimeMillis()) {
            WarnUtils.AlertDialog(self(), getString(R.string.birthday_error), false, null);
            return;
        }
        // Id, email and oauth id carry over from mUser; gender is 1 when male is selected,
        // otherwise 0. The avatar is copied separately because this constructor does not take it.
        User user = new User(mUser.getId(), mUser.getEmail(), mUser.getOauthId(), name,
                holder.tv_male.isSelected() ? 1 : 0, birthdayDate, height, goalWeight);
        user.avatar = mUser.avatar;
        uploadUserInfo(user);
    }

    // 上传到服务器, 字段同 SettingFragment.uploadUserInfo
    private void uploadUserInfo(User user) {
        // The birthday goes to the server as yyyy-MM-dd, not the yyyy/MM/dd shown on screen, and
        // the language is reduced to a server code, e.g. "zh_CN" becomes "zh".
        Map<String, String> params = new HashMap<>();
        params.put("token", mToken);
        params.put("name", user.name);
        params.put("gender", String.valueOf(user.gender));
        params.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(user.birthday));
        params.put("height", String.valueOf(user.height));
        params.put("goalWeight", String.valueOf(user.goalWeight));
        params.put("language", Tools.getReqLanguage(Setting.LANGUAGE));
        HttpManager.setUserInfo(params, new HttpCallback<CommonResult>(self()) {
            @Override
            public void onSuccess(CommonResult result) {
                // Code 0 is success, 1 is an invalid token, and any other code is shown as a
                // server error.
                int code = result.rep.code;
                if (code == 0) {
                    if (mPas == null) {
                        // addUser updates the local row with the same email or inserts a new one;
                        // setUser then makes the session use the edited user, and the broadcast
                        // asks MainActivity to refresh.
                        UserUtils.getInstance().addUser(self(), user);
                        UserUtils.getInstance().setUser(user);
                        sendBroadcast(new Intent(MainActivity.ACTION_UPDATE_USER_INFO));
                        finish();
                    } else {
                        finishLogin(user);
                    }
                } else if (code == 1) {
                    invalidToken();
                } else {
                    WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
                }
            }

            @Override
            public void onFail(String err) {
                // Network or request failures only show a dialog; the form stays open for another
                // try.
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_exception_error), false, null);
            }
        });
    }

    // 完成登录, 同 LoginActivity.getUserInfoFromServer
    private void finishLogin(User user) {
        // The account and token are saved to preferences and to the session before the user is
        // stored.
        DataPreference.getInstance(self()).saveUserAccount(mEmail);
        DataPreference.getInstance(self()).saveUserToken(mToken);
        UserUtils.getInstance().setEmail(mEmail);
        UserUtils.getInstance().setToken(mToken);
        UserUtils.getInstance().addUser(self(), user);
        DataPreference.getInstance(getApplicationContext()).saveUserPas(mEmail, mPas);
        // The user is reloaded by email after addUser, so the session holds the stored row and its
        // id.
        UserUtils.getInstance().setUser(new DatabaseOperator(self()).getUserByEmail(mEmail));
        // 关闭登录等界面
        AppManager.getInstance().removeAllExpectOne(self());
        // MainActivity is launched after the other screens are closed, and then this screen
        // finishes.
        MainActivity.launch(self());
        finish();
    }

    private void invalidToken() {
        // After the dialog, the session and the saved account and token are cleared, every other
        // activity is finished, and login reopens with this email.
        WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
            //重新登录
            UserUtils.userLogout(self());
            AppManager.getInstance().removeAllExpectOne(self());
            LoginActivity.launch(self(), mEmail, null);
            finish();
        });
    }

    /**
     * Binds the form views once and handles every click on the screen.
     */
    class ViewHolder implements View.OnClickListener {
        EditText name_edit;
        TextView tv_male;
        TextView tv_female;
        TextView tv_birthday;
        EditText height_edit;
        EditText goal_weight_edit;

        public ViewHolder() {
            name_edit = findViewById(R.id.name_edit);
            tv_male = findViewById(R.id.tv_male);
            tv_female = findViewById(R.id.tv_female);
            tv_birthday = findViewById(R.id.tv_birthday);
            height_edit = findViewById(R.id.height_edit);
            goal_weight_edit = findViewById(R.id.goal_weight_edit);
            tv_male.setOnClickListener(this);
            tv_female.setOnClickListener(this);
            tv_birthday.setOnClickListener(this);
            findViewById(R.id.back_button).setOnClickListener(this);
            findViewById(R.id.save_button).setOnClickListener(this);
        }

        /**
         * Exactly one gender is selected, with female for any value other than 1. Height and goal
         * weight are filled only when above 0, so a new profile shows empty fields.
         */
        void showUser() {
            name_edit.setText(mUser.name);
            tv_male.setSelected(mUser.gender == 1);
            tv_female.setSelected(mUser.gender != 1);
            if (mUser.birthday != null) {
                tv_birthday.setText(new SimpleDateFormat("yyyy/MM/dd").format(mUser.birthday));
            }
            if (mUser.height > 0) {
                height_edit.setText(String.valueOf(mUser.height));
            }
            if (mUser.goalWeight > 0) {
                goal_weight_edit.setText(String.valueOf(mUser.goalWeight));
            }
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden on any click before the action runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            switch (v.getId()) {
                case R.id.back_button: onBackPressed(); break;
                case R.id.save_button: submit(); break;
                case R.id.tv_birthday: showBirthdayDialog(); break;
                case R.id.tv_male:
                case R.id.tv_female:
                    // Tapping either gender makes it the only one selected; submit reads only
                    // tv_male.
                    tv_male.setSelected(v.getId() == R.id.tv_male);
                    tv_female.setSelected(v.getId() == R.id.tv_female);
                    break;
            }
        }
    }
}
