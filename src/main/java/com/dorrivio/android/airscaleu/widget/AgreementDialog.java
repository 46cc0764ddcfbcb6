/*
 * Wraps an AlertDialog that shows agreement HTML in a custom two-button layout. Callers set the
 * HTML and listeners, then call show(), which inflates the layout, fills the text and wires both
 * buttons; each button runs its listener, when one is set, before dismissing.
 */
package com.dorrivio.android.airscaleu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrivio.android.airscaleu.R;

/**
 * 用户协议对话框: shows the agreement HTML; confirm and cancel run their listener and close it.
 */
public class AgreementDialog {
    private Context mContext;
    private AlertDialog dialog;
    private String html;
    private IAgreementListener cancelListener;
    private IAgreementListener confirmListener;

    @FunctionalInterface
    public interface IAgreementListener {
        void onClick();
    }

    public AgreementDialog(Context context) {
        this.mContext = context;
        dialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme).create();
        // 只能通过按钮关闭, 保证监听一定执行
        dialog.setCancelable(false);
    }

    /**
     * Read only inside show(), so changing it while the dialog is showing leaves the text as it
     * was.
     */
    public void setHTMLData(String html) {
        this.html = html;
    }

    /**
     * Listeners are looked up when a button is clicked, so they can be set or replaced even after
     * show().
     */
    public void setOnCancelListener(IAgreementListener listener) {
        cancelListener = listener;
    }

    public void setOnConfirmListener(IAgreementListener listener) {
        confirmListener = listener;
    }

    public void show() {
        // show() comes first because AlertDialog installs its own content when first shown, which
        // would replace a layout set earlier.
        dialog.show();

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_agreement, null);
        dialog.getWindow().setContentView(dialogView); //设置显示页面

        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        tvContent.setText(html == null ? "" : Html.fromHtml(html));

        dialogView.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick();
            }
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick();
            }
            dialog.dismiss();
        });
    }
}
