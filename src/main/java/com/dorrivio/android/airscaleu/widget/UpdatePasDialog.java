/*
 * Asks for the old password and the new one twice, checks them locally, then sends a change
 * request to the server. show builds the view once the dialog is visible. The confirm button runs
 * checkPassWord and, only if that passes, changePassword. Its callback closes the dialog on
 * success and otherwise leaves it open with a message.
 */
package com.dorrivio.android.airscaleu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasDialog {
    private Context mContext;

    private AlertDialog dialog;

    public UpdatePasDialog(Context context) {
        this.mContext = context;
        dialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * dialog.show() must come first; the window's content and input flags are set afterwards, on
     * each call.
     */
    public void show() {
        dialog.show();

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_pas, null);
        Window dialogWin = dialog.getWindow();
        dialogWin.setContentView(dialogView); //设置显示页面
        // Clears the flags that stop the window taking focus and working with the input method, so
        // the text fields can receive typing.
        dialogWin.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//解除dialg中跳转时EditText无法获取焦点现象
        dialogWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//显示输入法

        final EditText oldPasEdit = dialogView.findViewById(R.id.old_pas_edit);
        final EditText newPasEdit = dialogView.findViewById(R.id.new_pas_edit);
        final EditText newCheckPasEdit = dialogView.findViewById(R.id.new_confirm_pas_edit);

        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String oldPas = oldPasEdit.getText().toString();

                final String newPas = newPasEdit.getText().toString();

                final String newCheckPas = newCheckPasEdit.getText().toString();

                if (!checkPassWord(oldPas, newPas, newCheckPas)) {
                    return;
                }

                // 修改密码
                changePassword(oldPas, newPas);
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure with an alert: empty old, empty new,
     * empty confirmation, confirmation differs, any of the three shorter than 6 characters, old
     * equals new. For old "abcdef" with new and confirmation "abcde", the empty and match checks
     * pass and the length check fails.
     */
    private boolean checkPassWord(String oldPas, String newPas, String newCheckPas) {
        if (oldPas.equals("")) {
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.old_password_cannot_empty),
                    false, null);
            return false;
        }

        if (newPas.equals("")) {
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.new_password_cannot_empty),
                    false, null);
            return false;
        }

        if (newCheckPas.equals("")) {
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.check_new_password_cannot_empty),
                    false, null);
            return false;
        }

        if (!newCheckPas.equals(newPas)) {
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.new_password_different),
                    false, null);
            return false;
        }

        // Length is checked after the match test, so a mismatched pair gets the mismatch message
        // even when both entries are short.
        if (oldPas.length() < 6 || newPas.length() < 6 || newCheckPas.length() < 6) {
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.act_reg_val_password_length),
                    false, null);
            return false;
        }


        if (oldPas.equals(newPas)) {
            WarnUtils.AlertDialog(mContext, mContext.getString(R.string.old_new_password_same),
                    false, null);
            return false;
        }

        return true;
    }

    /**
     * Without a stored email and token it returns at once, sending no request and showing no
     * message.
     */
    private void changePassword(String oldPas, final String newPassWord) {
        final String email = UserUtils.getInstance().getEmail();
        final String token = UserUtils.getInstance().getToken();

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(token)) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("email", email);
        // Both passwords go out as Tools.md5 hashes, not as typed text.
        paramsMap.put("oldpassword", Tools.md5(oldPas));
        paramsMap.put("newpassword", Tools.md5(newPassWord));
        paramsMap.put("token", token);
        HttpManager.changePassword(paramsMap, new HttpCallback<CommonResult>(mContext) {
            @Override
            public void onSuccess(CommonResult commonResult) {
                // Code 0 means success and 1 an invalid token; any other code is reported as a
                // wrong old password.
                int result = commonResult.rep.code;

                if (result == 0) {
                    // The new password, as typed, is saved under the email before the dialog
                    // closes.
                    DataPreference.getInstance(mContext).saveUserPas(email, newPassWord);
                    Toast.makeText(mContext,  mContext.getString(R.string.success_change_password), Toast.LENGTH_SHORT).show();

                    // 关闭该界面
                    dialog.dismiss();
                } else if (result == 1) { // token无效
                    Toast.makeText(mContext,  mContext.getString(R.string.error_token), Toast.LENGTH_SHORT).show();
                } else { // 旧密码错误
                    Toast.makeText(mContext,  mContext.getString(R.string.error_old_password), Toast.LENGTH_SHORT).show();
                }
            }

            // A failed request shows nothing here and leaves the dialog open.
            @Override
            public void onFail(String message) {
            }
        });
    }
}
