// Stand-in for the SlidingMenu library, which no registry here serves: a content view with a left and
// a right menu; opening a menu shifts the content aside, leaving the behind offset of it visible.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int LEFT_RIGHT = 2;

    private View mContent, mMenu, mSecondaryMenu;
    private View mShown; // the open menu, null when the content shows
    private int mBehindOffset, mTouchModeAbove, mShadowWidthRes, mMode;
    private float mFadeDegree;
    private boolean mSlidingEnabled = true;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These four setters only store their values, and nothing here reads them, so they change
     * nothing and no drag ever opens a menu; in SlidingMenu they decide where a drag may open a
     * menu, the shadow, the menu's fade and which sides have menus.
     */
    public void setTouchModeAbove(int mode) { mTouchModeAbove = mode; }

    public void setShadowWidthRes(int res) { mShadowWidthRes = res; }

    public void setFadeDegree(float degree) { mFadeDegree = degree; }

    public void setMode(int mode) { mMode = mode; }

    public void setBehindOffsetRes(int res) {
        setBehindOffset(getResources().getDimensionPixelSize(res));
    }

    public void setBehindOffset(int px) {
        mBehindOffset = px;
        requestLayout();
    }

    public void setContent(int layoutRes) {
        if (mContent != null) removeView(mContent);
        mContent = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(mContent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) { mMenu = inflateMenu(mMenu, layoutRes, Gravity.LEFT); }

    public void setSecondaryMenu(int layoutRes) { mSecondaryMenu = inflateMenu(mSecondaryMenu, layoutRes, Gravity.RIGHT); }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
        if (!enabled) show(null);
    }

    /**
     * The animate flag is ignored and the content moves at once, unlike SlidingMenu, which slides
     * it when the flag is true.
     */
    public void showMenu(boolean animate) { show(mMenu); }

    public void showSecondaryMenu(boolean animate) { show(mSecondaryMenu); }

    public void showContent(boolean animate) { show(null); }

    private View inflateMenu(View old, int layoutRes, int gravity) {
        if (old != null) removeView(old);
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return menu;
    }

    private void show(View menu) {
        if (menu != null && !mSlidingEnabled) return;
        mShown = menu;
        if (mMenu != null) mMenu.setVisibility(menu == mMenu ? VISIBLE : GONE);
        if (mSecondaryMenu != null) mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int menuWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        if (mMenu != null) mMenu.getLayoutParams().width = menuWidth;
        if (mSecondaryMenu != null) mSecondaryMenu.getLayoutParams().width = menuWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int shift = mShown == null ? 0 : Math.max(0, getWidth() - mBehindOffset);
        if (mContent != null) mContent.setTranslationX(mShown == mSecondaryMenu ? -shift : shift);
    }

    // A tap on the strip of content left showing closes the open menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mShown == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        boolean onContent = mShown == mMenu ? ev.getX() >= getWidth() - mBehindOffset : ev.getX() < mBehindOffset;
        if (onContent) show(null);
        return onContent;
    }
}
