/*
 * Asks for an account email, checks it locally, and only then posts it with the request language
 * to the forget-password call. The reply code picks the alert: success closes the dialog, while an
 * unknown email, any other code or a failed request leave it open so the user can correct the
 * address and retry.
 */
package com.dorrivio.android.airscaleu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.WarnUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码: asks for the account's email; the server mails a new password.
 */
public class ResetPasDialog {
    private Context mContext;

    private AlertDialog dialog;

    public ResetPasDialog(Context context) {
        this.mContext = context;
        dialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme).create();
        // There are no callbacks to run, so closing it by the back key or an outside tap loses
        // only the typed email.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        // Shown before setContentView, since AlertDialog installs its own content when first shown
        // and would replace the custom layout.
        dialog.show();

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_reset_pas, null);
        Window dialogWin = dialog.getWindow();
        dialogWin.setContentView(dialogView); //设置显示页面
        dialogWin.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//解除dialg中EditText无法获取焦点现象

        final EditText emailEdit = dialogView.findViewById(R.id.email_edit);
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            // Trimmed so leading or trailing spaces neither fail the format check nor get sent.
            String email = emailEdit.getText().toString().trim();
            // On invalid input an alert is shown over this dialog and no request is sent.
            if (checkEmail(email)) {
                resetPassword(email);
            }
        });
    }

    /**
     * Empty input is tested before format, so a blank field gets the missing-email message rather
     * than the format one; true is returned only when neither applies.
     */
    private boolean checkEmail(String email) {
        if (email.equals("")) {// 邮箱为空
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.act_log_val_username_null), false, null);
        } else if (!Tools.isEmail(email)) {// 格式有误
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.act_log_val_username_format), false, null);
        } else {
            return true;
        }
        return false;
    }

    private void resetPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("language", Tools.getReqLanguage(Setting.LANGUAGE));
        HttpManager.forgetPas(params, new HttpCallback<CommonResult>(mContext) {
            @Override
            public void onSuccess(CommonResult result) {
                int code = result.rep.code;
                // Only this branch dismisses the input dialog, before its result alert appears.
                if (code == 0) { // 新密码已发送到邮箱
                    dialog.dismiss();
                    WarnUtils.AlertDialog(mContext, mContext.getString(R.string.reset_pas_sent), false, null);
                } else if (code == 2) { // 邮箱不存在
                    WarnUtils.AlertDialog(mContext, mContext.getString(R.string.act_log_txt_email_not_exist), false, null);
                } else {
                    // Every code other than 0 and 2 gets the generic server-error alert.
                    WarnUtils.AlertDialog(mContext, mContext.getString(R.string.act_log_txt_server_error), false, null);
                }
            }

            @Override
            public void onFail(String message) {
                // The failure message passed in is not shown; a fixed exception text is used
                // instead.
                WarnUtils.AlertDialog(mContext, mContext.getString(R.string.act_log_txt_exception_error), false, null);
            }
        });
    }
}
