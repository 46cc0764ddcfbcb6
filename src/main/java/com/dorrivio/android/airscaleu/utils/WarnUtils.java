/*
 * Shows a one-off alert that can only be closed by its buttons; the title always comes from the
 * shared prompt string, and OK may carry an action while the optional Cancel never does.
 */
package com.dorrivio.android.airscaleu.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.dorrivio.android.airscaleu.R;

public class WarnUtils {

    /**
     * Shows a message with OK, which runs onConfirm when given, and Cancel when withCancel.
     */
    public static void AlertDialog(Context context, String message, boolean withCancel, Runnable onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.act_log_txt_prompt)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.act_btn_confirm, (dialog, which) -> {
                    if (onConfirm != null) onConfirm.run();
                });
        if (withCancel) {
            // A null listener still closes the dialog, so Cancel only dismisses it.
            builder.setNegativeButton(R.string.act_btn_cancel, null);
        }
        builder.show();
    }
}
