/*
 * Shows a row of six thin white bars that fill in one per second while running. start posts
 * animateRunnable, which appends the next bar from lineViews and reposts itself, clearing the row
 * after the sixth so the cycle begins again. stop cancels the pending tick and then puts back the
 * full six-bar row, which is also built the first time the window gains focus. Attaching and
 * detaching resume or cancel the scheduled tick, and run is the flag that start, stop, the tick
 * and reattachment check.
 */
package com.dorrivio.android.airscaleu.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrivio.android.airscaleu.R;

import java.util.ArrayList;
import java.util.List;

public class WeightAnimator extends LinearLayout{

    private final int VIEW_NUM = 6;
    private int space = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int viewCount = 0;
    private boolean run = false;
    private final long duration = 1000;
    private Handler mHandler = null;
    /**
     * The six bar views reused by the animation; toSetupState builds its own new views instead.
     */
    private List<View> lineViews = new ArrayList<>(VIEW_NUM);

    /**
     * Ensures the setup row is built only on the first focus gain.
     */
    private boolean inited = false;

    public WeightAnimator(Context context) {
        this(context, null);
    }

    public WeightAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        space = (int) (10 * context.getResources().getDisplayMetrics().density);

        viewHeight = (int)(2 * context.getResources().getDisplayMetrics().density);

        for (int i = 0; i < VIEW_NUM; i++) {
            View view = new View(context);
            view.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            lineViews.add(view);
        }

        // The no-argument Handler posts to the looper of the thread that constructs the view.
        mHandler = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Width per bar so that six bars and five gaps fill the row; e.g. 600px with a 30px gap
        // gives (600 - 150) / 6 = 75px.
        viewWidth = (maxWidth - space * (VIEW_NUM - 1)) / VIEW_NUM;

    }

    Runnable animateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!run) {
                return;
            }
            // After six bars the row is emptied and the cycle begins again with the first bar.
            if (viewCount >= VIEW_NUM) {
                viewCount = 0;
                removeAllViews();
            }

            View view = lineViews.get(viewCount);
            // addView gives the child default LayoutParams, which are then edited: the width is
            // set to viewWidth and every bar after the first gets a left gap of space, matching
            // the five gaps counted in onMeasure.
            addView(view);

            ((LinearLayout.LayoutParams)view.getLayoutParams()).width = viewWidth;
            if (getChildCount() > 1) {
                ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = space;
            }

            viewCount++;

            // Reschedules itself; the run flag checked at the top ends the loop after stop, and
            // detaching the view from its window removes the scheduled run.
            mHandler.postDelayed(this, duration);

        }
    };

    public void start() {
        if (run) {
            return;
        }

        run = true;
        // Each start begins from an empty row, and the first bar is added on the next looper pass
        // rather than after a second.
        viewCount = 0;
        removeAllViews();

        mHandler.post(animateRunnable);

    }

    public void stop() {
        if (!run) {
            return;
        }

        run = false;
        viewCount = 0;
        // Cancels the pending tick so no further bar is added after stop.
        mHandler.removeCallbacks(animateRunnable);

        //停止后恢复为初始状态；若其间已再次 start，则不再恢复
        mHandler.post(() -> { if (!run) toSetupState(); });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新挂到窗口时接着动画 (a running animation goes on when the view is attached again)
        if (run) {
            // Removing first keeps a single chain of ticks rather than two running side by side.
            mHandler.removeCallbacks(animateRunnable);
            mHandler.post(animateRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 离开窗口时不再循环，handler 也就不再持有这个 view
        mHandler.removeCallbacks(animateRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && !inited) {
            inited = true;
            toSetupState();
        }
    }

    private void toSetupState() {
        removeAllViews();
        for (int i = 0; i < VIEW_NUM; i++) {
            View view = new View(getContext());
            view.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
            addView(view);

            ((LinearLayout.LayoutParams)view.getLayoutParams()).width = viewWidth;
            if (getChildCount() > 1) {
                ((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin = space;
            }
        }
    }
}
