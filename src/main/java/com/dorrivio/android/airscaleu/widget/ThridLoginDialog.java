/*
 * Shows a cancellable dialog with one WeChat login button, which calls the registered listener if
 * there is one and then closes the dialog.
 */
package com.dorrivio.android.airscaleu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrivio.android.airscaleu.R;

public class ThridLoginDialog {
    private Context mContext;
    private AlertDialog dialog;
    private IThirdLoginListener loginListener;

    @FunctionalInterface
    public interface IThirdLoginListener {
        public void onWechatLogin();
    }

    public void setThirdLoginListener(IThirdLoginListener thirdLoginListener) {
        loginListener = thirdLoginListener;
    }

    public ThridLoginDialog(Context context) {
        this.mContext = context;
        dialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The window content is set after dialog.show(), and each call inflates a fresh layout and
     * attaches a new button listener.
     */
    public void show() {
        dialog.show();

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.thrid_login_dialog, null);
        dialog.getWindow().setContentView(dialogView); //设置显示页面

        // Dismisses the dialog even when no listener is set.
        dialogView.findViewById(R.id.wechat_login_button).setOnClickListener(v -> {
            if (loginListener != null) {
                loginListener.onWechatLogin();
            }

            dialog.dismiss();
        });
    }


}
