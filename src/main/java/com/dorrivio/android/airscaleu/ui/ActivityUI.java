/*
 * Opens a screen that loads ApiUrl.ACTIVITY_URL in a WebView and is started through launch; its
 * back button runs the normal back behaviour.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.http.ApiUrl;

/**
 * 活动页面: ApiUrl.ACTIVITY_URL in a WebView.
 */
public class ActivityUI extends BaseActivity {

    public static void launch(Activity act) {
        act.startActivity(new Intent(act, ActivityUI.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui);
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());

        WebView webView = findViewById(R.id.web_view);
        // JavaScript is enabled before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内跳转留在 WebView 中
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiUrl.ACTIVITY_URL);
    }
}
