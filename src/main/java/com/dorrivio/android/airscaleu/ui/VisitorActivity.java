/*
 * Collects a guest's birthday, height and gender, builds a local User from them, and opens the
 * main screen without an account. The inner ViewHolder binds the layout's views once in onCreate
 * and routes every click. The two picker dialogs write into tv_birthday and tv_height_unit and
 * flip isCM, and the confirm button runs submit, which reads those views back. submit converts the
 * height to centimetres when the unit is not cm, checks the height range and the date, stores the
 * User in UserUtils with no token or email, and finishes this screen.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.utils.AppManager;
import com.dorrivio.android.airscaleu.utils.FormulaConverter;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 游客登录->信息填写页面
 */
public class VisitorActivity extends BaseActivity {

    /**
     * Built in onCreate after setContentView, because its constructor looks up views in that
     * layout; it is null before then.
     */
    private ViewHolder holder;
    // 是否为 CM　单位
    private boolean isCM = true;
    /**
     * Height in centimetres from the latest submit. It is reset to 0 at the start of every submit
     * and stays 0 when the text won't parse.
     */
    float heightValue = 0f;

    // 启动Activity
    public static void launch(Activity activity) {
        // Starts with no extras; everything the screen needs comes from user input.
        activity.startActivity(new Intent(activity, VisitorActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        // The layout must be set before the ViewHolder is created, or its findViewById calls
        // return null.
        holder = new ViewHolder();
    }

    // 出生日期选择器
    private void showBirthdayDialog () {
        // The picker opens on today, and today is also the end of its range, so the wheel offers
        // no later dates; submit still checks for a future date on its own.
        Calendar selectedDate = Calendar.getInstance();// 系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(1900,0,1);
        // Same pattern that submit uses to parse the text, so a picked date round-trips: a day
        // picked as 5 March 1990 shows as "1990/03/05" and parses back to that day.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The callback only writes the text view; nothing else stores the date, so tv_birthday is
        // the single source submit reads.
        TimePickerView pickerView = new TimePickerBuilder(this, (date, view) -> {
            holder.tv_birthday.setText(dateFormat.format(date));
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText(getString(R.string.act_btn_cancel))//取消按钮文字
                .setSubmitText(getString(R.string.act_btn_confirm))//确定按钮文字
                .setTextColorCenter(Color.WHITE)//设置选中项文字颜色
                .setTextColorOut(Color.parseColor("#afafaf"))
                .setTitleSize(16)//标题文字大小
                .setTitleText(getString(R.string.act_user_lbl_born))//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.WHITE)//标题文字颜色
                .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                .setCancelColor(Color.WHITE)//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#4a4a4a"))//标题背景颜色 Night mode
                .setBgColor(Color.parseColor("#4a4a4a"))//滚轮背景颜色 Night mode
                .setDate(selectedDate)// 默认选中日期
                .setRangDate(startDate,endDate)// 起始终止日期
                .setLabel("年","月","日","时","分","秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label
                .isDialog(false)//是否显示为对话框样式
                .build();
        pickerView.show();
    }

    // Height unit
    private void showHeightUnitDialog() {
        // Index order matters: position 0 is "cm", which is how onOptionsSelect decides isCM.
        final List<String> heightUnits = new ArrayList<String>();
        heightUnits.add("cm");
        heightUnits.add("ft");
        OptionsPickerView optionsPickerView =
                new OptionsPickerBuilder(self(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        holder.tv_height_unit.setText(heightUnits.get(options1));
                        // Picking index 1 ("ft") sets isCM false, so submit then reads the typed
                        // number as feet: feet * 12 inches, through FormulaConverter.ic2cm.
                        isCM = options1 == 0;
                    }
                }).setSubmitText(getString(R.string.act_btn_confirm))
                        .setCancelText(getString(R.string.act_btn_cancel))
                        .setTitleText(getString(R.string.act_user_lbl_height))
                        .setSubCalSize(15)
                        .setTitleSize(16)
                        .setTitleColor(Color.WHITE)
                        .setSubmitColor(Color.WHITE)
                        .setCancelColor(Color.WHITE)
                        .setTextColorCenter(Color.WHITE)
                        .setTextColorOut(Color.parseColor("#afafaf"))
                        .setTitleBgColor(getResources().getColor(R.color.dialog_bg)) // Night mode
                        .setBgColor(getResources().getColor(R.color.dialog_bg)) // Night mode
                        .setContentTextSize(15)
                        .setCyclic(false, false, false)//循环与否
                        .setSelectOptions(0, 0, 0)  //设置默认选中项
                        .setOutSideCancelable(true)//点击外部dismiss default true
                        .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                        .build();
        // The wheel gets its items here, after build and before show.
        optionsPickerView.setPicker(heightUnits);
        optionsPickerView.show();
    }

    // 提交
    private void submit () {
        // Both fields are read as text; empty text is how the check below detects missing input.
        String birthday = holder.tv_birthday.getText().toString();
        String heightStr = holder.height_edit.getText().toString();
        heightValue = 0f;
        try {
            // "175" with cm gives 175; with the unit set to ft, the parsed number is feet, turned
            // into inches for ic2cm. A NumberFormatException skips both lines and sets -1, so text
            // that is not a number gets the range warning below.
            heightValue = Float.valueOf(heightStr);
            heightValue = isCM ? heightValue : FormulaConverter.ic2cm(heightValue * 12);
        } catch (NumberFormatException e) {
            heightValue = -1f;
        }
        if (birthday.length() > 0 && heightStr.length() > 0 ) { // 信息完整
            // The lower bound is inclusive and the upper exclusive: 299.9 passes, while 300 and -1
            // show the warning and keep the screen open.
            if (heightValue >= 300f || heightValue < 0f) {
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_msg_height_interval) + " 300", false, null);
                return;
            }
            float height = heightValue; // 已转换为cm
            if (birthday == null || birthday.equals("")) {
                birthday = "2000/11/21";
            }
            Date birthdayDate = null;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                // A ParseException leaves birthdayDate null, and the method then returns below
                // without any message.
                birthdayDate = dateFormat.parse(birthday);
            } catch (ParseException e) {
            }
            if (birthdayDate == null) {
                return;
            }
            // The parsed date is midnight of the chosen day, so today passes and any later day is
            // refused.
            if (birthdayDate.getTime() > System.currentTimeMillis()) {
                WarnUtils.AlertDialog(this, getString(R.string.birthday_error), false, null);
                return;
            }
            // cache User info
            User user = new User();
            // Guest profile: id 0, goalWeight -1 and the localized guest name; gender is 1 when
            // the male icon is selected, else 0.
            user.birthday = birthdayDate;
            user.name = getString(R.string.GuestString);
            user.id = 0;
            user.goalWeight = -1f;
            user.height = height;
            user.gender = holder.iv_male.isSelected() ? 1 : 0;
            UserUtils.getInstance().setUser(user);
            // Token and email are cleared so that code reading them, such as RankFriendAdapter's
            // email lookup, sees no account session.
            UserUtils.getInstance().setToken(null);
            UserUtils.getInstance().setEmail(null);
            // clear activity stack
            AppManager.getInstance().removeAllExpectOne(self());
            //赶回首页
            MainActivity.launch(self());
            // Finishing after launching the main screen means back does not return to this form.
            finish();
        } else { // 信息不完整
            WarnUtils.AlertDialog(self(), getString(R.string.user_info_not_completed), false, null);
        }
    }

    /**
     * A non-static inner class, so it can reach the activity's findViewById, getSystemService and
     * private methods. One instance per activity acts as the click listener for every wired view.
     */
    class ViewHolder implements View.OnClickListener {
        ImageView iv_user_photo;
        TextView tv_birthday;
        TextView tv_height_unit;
        EditText height_edit;
        ImageView iv_male;
        ImageView iv_female;
        public ViewHolder () {
            iv_user_photo = findViewById(R.id.iv_user_photo);
            tv_birthday = findViewById(R.id.tv_birthday);
            tv_height_unit = findViewById(R.id.tv_height_unit);
            height_edit = findViewById(R.id.height_edit);
            iv_male = findViewById(R.id.iv_male);
            iv_female = findViewById(R.id.iv_female);
            // Male is preselected, so a user who never touches gender is saved with gender 1.
            iv_male.setSelected(true); // 默认为男
            // The user icon is picked to match Setting.isDarkMode when the screen is built; it is
            // not updated afterwards.
            iv_user_photo.setImageResource(Setting.isDarkMode ? R.mipmap.icon_user: R.mipmap.icon_user_black);
            tv_birthday.setOnClickListener(this);
            iv_male.setOnClickListener(this);
            iv_female.setOnClickListener(this);
            tv_height_unit.setOnClickListener(this);
            // The frame around the birthday text also opens the picker, giving a larger tap area
            // than the text alone.
            findViewById(R.id.fl_birthday).setOnClickListener(this);
            findViewById(R.id.back_button).setOnClickListener(this);
            findViewById(R.id.confirm_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Hides the keyboard opened by height_edit on every click, before any picker or dialog
            // appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            switch (v.getId()) {
                case R.id.back_button: onBackPressed(); break;
                case R.id.confirm_button:
                    submit();
                    break; // 提交
                case R.id.tv_birthday:
                case R.id.fl_birthday:
                    showBirthdayDialog();
                    break;
                case R.id.tv_height_unit:
                    showHeightUnitDialog();
                    break;
                case R.id.iv_male:
                case R.id.iv_female:
                    // Both flags are set from the clicked id, which keeps exactly one of the two
                    // icons selected.
                    iv_male.setSelected(v.getId() == R.id.iv_male);
                    iv_female.setSelected(v.getId() == R.id.iv_female);
                    break;
            }
        }
    }
}
