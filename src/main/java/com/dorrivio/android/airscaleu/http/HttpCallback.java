/*
 * Base OkHttp callback that parses a successful reply into the subclass's type argument with Gson
 * and hands the result, or a failure, to the subclass on the main thread. A 2xx reply with a body
 * is read, parsed and posted to onSuccess; a non-2xx reply, a missing body or a parse error goes
 * through onFailure instead. Both paths dismiss the loading dialog first.
 */
package com.dorrivio.android.airscaleu.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.utils.LoadingBarTools;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.WarnUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallback<T> implements Callback {
    /**
     * Shared by all instances and bound to the main looper, so every posted callback runs on the
     * UI thread.
     */
    private static Handler uiHandler;
    private AlertDialog DIALOG = null;
    private String info = "";
    private Context context;

    public T resultData;

    public HttpCallback(Context context) {
        this.context = context;
        // Only Activity contexts get a loading dialog; otherwise DIALOG stays null and each
        // dismiss is skipped.
        if (context instanceof Activity) {
            DIALOG = LoadingBarTools.newLoading(context);
        }

        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public abstract void onSuccess(T result);

    public abstract void onFail(String error);


    public void setDebugInfo(String object, String action) {
        info = "obj: " + object + "    action: " + action;
    }


    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
            String result = response.body().string();
            Log.e("onResponse", (info + " == " + result));

            try {
                // Result type is taken from the subclass's generic argument
                Class<T> resultClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                resultData = Tools.gson.fromJson(result, resultClass);
                runOnUiThread(() -> {
                    if (DIALOG != null) {
                        DIALOG.dismiss();
                    }
                    onSuccess(resultData);
                });
            } catch (Exception e) {
                Log.e("exception", (info + " == " + e.getMessage()));
                // The subclass gets only onFail("Error"); the exception message goes to the log.
                onFailure(call, new IOException("Failed"));
            }

        } else {
            response.close();
            onFailure(call, new IOException("Failed"));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        runOnUiThread(() -> {
            if (DIALOG != null) {
                DIALOG.dismiss();
            }

            if (context instanceof Activity) {
                // Offline with an Activity context, an alert replaces onFail, which is then not
                // called.
                if (!Tools.isNetworkConnected(context)) {
                    WarnUtils.AlertDialog(context, context.getString(R.string.act_log_txt_net_no), false, null);
                } else {
                    onFail("Error");
                }
            } else {
                onFail("Error");
            }
        });
    }

    private void runOnUiThread(Runnable r) {
        uiHandler.post(r);
    }
}
