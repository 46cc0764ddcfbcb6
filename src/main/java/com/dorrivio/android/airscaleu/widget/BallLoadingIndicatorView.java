/*
 * Loading view that always draws with BallAlphaRotateIndicator: each of the three constructors
 * installs a fresh instance right after the superclass constructor runs, whether the view is built
 * in code or inflated from a layout.
 */
package com.dorrivio.android.airscaleu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * 首页称重时的加载动画 (BallAlphaRotateIndicator).
 */
public class BallLoadingIndicatorView extends AVLoadingIndicatorView {

    public BallLoadingIndicatorView(Context context) {
        super(context);
        setIndicator(new BallAlphaRotateIndicator());
    }

    public BallLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicator(new BallAlphaRotateIndicator());
    }

    public BallLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndicator(new BallAlphaRotateIndicator());
    }
}
