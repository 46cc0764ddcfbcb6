/*
 * Registers a new account by email and password, and shows the user agreement that must be
 * accepted first. The ViewHolder binds the views and sends clicks to toRegister or
 * loadAgreementData. toRegister needs the checkbox to be selected and checkEdit to pass before it
 * posts the request, then shows one dialog for each server result code. Tapping the checkbox or
 * the privacy text fetches the agreement HTML and opens AgreementDialog, whose confirm or cancel
 * sets the checkbox state. If preferences say the agreement was already accepted, the checkbox
 * starts selected and locked.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.AgreementBean;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.widget.AgreementDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {
  private ViewHolder viewHolder;

  /**
   * Opens the screen from the given activity without extras.
   */
  public static void launch(Activity from) {
    from.startActivity(new Intent(from, RegisterActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    viewHolder = new ViewHolder();
    // Disabling both views stops loadAgreementData from running, so a stored acceptance cannot be
    // undone here.
    if (DataPreference.getInstance(getApplicationContext()).isAgreement()) {
      viewHolder.iv_check_box.setSelected(true);
      viewHolder.iv_check_box.setEnabled(false);
      viewHolder.tv_privacy.setEnabled(false);
    }
  }

  private void toRegister() {
    // The checkbox's selected state stands for acceptance. Only the agreement dialog's confirm or
    // the stored flag sets it.
    if (!viewHolder.iv_check_box.isSelected()) {
      Toast.makeText(getApplicationContext(), getString(R.string.check_agreement_tip), Toast.LENGTH_SHORT).show();
      return;
    }

    String email = viewHolder.email_edit_text.getText().toString().trim();
    String password = viewHolder.pas_edit_text.getText().toString().trim();
    // checkEdit has already shown the reason for a failure, so this only returns.
    if (!checkEdit(email, password)) return;

    Map<String, String> param = new HashMap<>();
    param.put("email", email);
    // The trimmed password goes through Tools.md5 before it is put in the request.
    param.put("password", Tools.md5(password));

    HttpManager.registerEmailAndPassword(param, new HttpCallback<CommonResult>(self()) {
      @Override
      public void onSuccess(CommonResult result) {
        // Code 0 opens a dialog whose action finishes this screen. Codes 1 to 3 open specific
        // email messages, and any other code opens the generic server error.
        switch (result.rep.code) {
          case 0:
            WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.register_success), false, () -> finish());
            break;
          case 1:
            WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_reg_txt_email_exist), false, null);
            break;
          case 2:
            WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_reg_txt_email_not_validation), false, null);
            break;
          case 3:
            WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_reg_txt_email_format_error), false, null);
            break;
          default:
            WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_log_txt_server_error), false, null);
            break;
        }
      }

      @Override
      public void onFail(String msg) {
        // The failure text in msg is not shown. A fixed exception message appears instead.
        WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_log_txt_exception_error), false, null);
      }
    });
  }

  /**
   * Checks run in order and the first failure shows its dialog. For example, "abc" fails the
   * length rule, which allows 6 to 16 characters inclusive, while "abcdef" passes it. It returns
   * true only when every check passes, including Tools.isEmail.
   */
  private boolean checkEdit(String email, String password) {
    if (email.equals("")) {
      WarnUtils.AlertDialog(this, getString(R.string.act_reg_val_username_null), false, null);
    } else if (password.equals("")) {
      WarnUtils.AlertDialog(this, getString(R.string.act_reg_val_password_null), false, null);
    } else if (password.length() < 6 || password.length() > 16) {
      WarnUtils.AlertDialog(this, getString(R.string.act_reg_val_password_length), false, null);
    } else {
      //判断合法的电子邮件
      if (Tools.isEmail(email)) return true;
      WarnUtils.AlertDialog(this, getString(R.string.act_log_val_username_format), false, null);
    }
    return false;
  }

  /**
   * Holds the agreement HTML from the latest fetch and is overwritten on each fetch.
   */
  private String html = null;

  /**
   * Each tap fetches again. The language comes from Setting.LANGUAGE, which SplashActivity sets at
   * startup.
   */
  private void loadAgreementData() {
    Map<String, String> param = new HashMap<>();
    param.put("language", Tools.getReqLanguage(Setting.LANGUAGE));
    HttpManager.getAgreement(param, new HttpCallback<AgreementBean>(self()) {
      @Override
      public void onSuccess(AgreementBean result) {
        html = result.rep.data;
        showAgreementDialog();
      }

      @Override
      public void onFail(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  private void showAgreementDialog() {
    // When the HTML is null or empty, no dialog opens and the checkbox stays as it was.
    if (TextUtils.isEmpty(html)) return;

    AgreementDialog dialog = new AgreementDialog(self());
    dialog.setHTMLData(html);
    // The checkbox is never toggled directly. Cancel clears it and confirm sets it.
    dialog.setOnCancelListener(() -> {
      viewHolder.iv_check_box.setSelected(false);
    });
    dialog.setOnConfirmListener(() -> {
      viewHolder.iv_check_box.setSelected(true);
    });
    dialog.show();
  }

  class ViewHolder implements View.OnClickListener {
    EditText email_edit_text;
    EditText pas_edit_text;
    ImageView iv_check_box;
    TextView tv_privacy;

    public ViewHolder() {
      email_edit_text = findViewById(R.id.email_edit_text);
      pas_edit_text = findViewById(R.id.pas_edit_text);
      iv_check_box = findViewById(R.id.iv_check_box);
      tv_privacy = findViewById(R.id.tv_privacy);

      iv_check_box.setOnClickListener(this);
      tv_privacy.setOnClickListener(this);
      findViewById(R.id.back_button).setOnClickListener(this);
      findViewById(R.id.register_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.back_button:
          onBackPressed();
          break;
        case R.id.register_button:
          toRegister();
          break;
        // Both the privacy text and the checkbox open the agreement.
        case R.id.tv_privacy:
        case R.id.iv_check_box:
          loadAgreementData();
          break;
      }
    }
  }
}
