// Stand-in for AVLoadingIndicatorView's Indicator, which no registry here serves: an animated drawable
// looping a progress 0..1; a subclass draws itself from getBounds(), mPaint and getProgress().
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class Indicator extends Drawable implements Animatable {
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public Indicator() {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF4A90E2);
    }

    /** Progress 0..1 of the current animation loop. */
    protected float getProgress() { return mProgress; }

    /** Length of one loop in milliseconds. */
    protected long getDuration() { return 1000; }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void start() {
        if (mAnimator != null) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(getDuration());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator == null) return;
        mAnimator.cancel();
        mAnimator = null;
    }

    @Override
    public boolean isRunning() { return mAnimator != null; }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
