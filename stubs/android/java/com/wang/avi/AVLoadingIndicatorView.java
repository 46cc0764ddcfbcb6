// Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a view drawing its
// Indicator over its padded area, animating it while attached and shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private Indicator mIndicator;

    public AVLoadingIndicatorView(Context context) { super(context); }

    /**
     * No XML attributes are read and no default indicator is set, so the view draws nothing until
     * setIndicator, unlike the library, which falls back to a ball-pulse indicator.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setIndicator(Indicator indicator) {
        if (mIndicator != null) {
            mIndicator.stop();
            mIndicator.setCallback(null);
        }
        mIndicator = indicator;
        if (indicator != null) {
            indicator.setCallback(this);
            updateBounds();
        }
        updateAnimation();
        invalidate();
    }

    private void updateBounds() {
        mIndicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    private void updateAnimation() {
        if (mIndicator == null) return;
        if (isAttachedToWindow() && isShown()) mIndicator.start();
        else mIndicator.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mIndicator != null) updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndicator != null) mIndicator.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mIndicator != null) mIndicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }
}
