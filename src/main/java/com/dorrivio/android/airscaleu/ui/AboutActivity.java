/*
 * Shows the about screen. A back button behaves like the system back key, and a WelcomeFragment
 * created with the flag true is placed into the fl_about container.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.ui.fragment.WelcomeFragment;

public class AboutActivity extends BaseActivity {

    public static void launch(Activity act) {
        act.startActivity(new Intent(act, AboutActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        // The on-screen button acts like the hardware back key.
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());

        WelcomeFragment welcomeFragment = WelcomeFragment.newInstance(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_about, welcomeFragment);
        // commitAllowingStateLoss lets the replace go through even after state has been saved. The
        // cost is that the fragment swap can be missing if the activity is later restored from
        // that saved state.
        transaction.commitAllowingStateLoss();
    }
}
