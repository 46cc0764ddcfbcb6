/*
 * Draws a spinner of eight balls evenly spaced on a ring, turning the ring by getProgress() full
 * turns and fading each ball between 20% and 100% of the paint's alpha according to its phase.
 */
package com.dorrivio.android.airscaleu.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.wang.avi.Indicator;

/**
 * Balls on a circle: the ring turns with the progress and each ball fades by its phase.
 */
public class BallAlphaRotateIndicator extends Indicator {
    private static final int BALL_COUNT = 8;

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float ballRadius = radius / 6f;
        // Ring radius plus ball radius equals the half-size: a 120 px square gives 60, balls of 10
        // and a ring of 50, so the balls reach the edge.
        float ringRadius = radius - ballRadius;
        float progress = getProgress();
        int baseAlpha = mPaint.getAlpha();

        canvas.save();
        canvas.rotate(progress * 360f, cx, cy);
        for (int i = 0; i < BALL_COUNT; i++) {
            double angle = 2 * Math.PI * i / BALL_COUNT;
            // With progress 0.25, ball 6 has phase 0.0 and 20% alpha, while ball 5 has phase 0.875
            // and 90% alpha.
            float phase = (progress + (float) i / BALL_COUNT) % 1f;
            mPaint.setAlpha((int) (baseAlpha * (0.2f + 0.8f * phase)));
            canvas.drawCircle(cx + ringRadius * (float) Math.cos(angle),
                    cy + ringRadius * (float) Math.sin(angle), ballRadius, mPaint);
        }
        canvas.restore();
        // The paint is reused for later frames, so its alpha goes back to what it was.
        mPaint.setAlpha(baseAlpha);
    }
}
