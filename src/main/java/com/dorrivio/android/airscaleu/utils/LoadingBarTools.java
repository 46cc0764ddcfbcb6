/*
 * Builds and immediately shows a modal loading dialog whose body is an inflated layout with an
 * animated indicator, then returns it to the caller.
 */
package com.dorrivio.android.airscaleu.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.widget.BallAlphaRotateIndicator;

public class LoadingBarTools {

    public static AlertDialog newLoading(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.common_loading_layout, null);
        AVLoadingIndicatorView avi = layout.findViewById(R.id.avi);
        avi.setIndicator(new BallAlphaRotateIndicator());

        // With setCancelable(false), neither back nor an outside touch closes the dialog, so the
        // caller must keep the returned dialog and dismiss it.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.CommonDialogTheme).setCancelable(false).setView(layout).create();
        alertDialog.show();

        return alertDialog;
    }
}
