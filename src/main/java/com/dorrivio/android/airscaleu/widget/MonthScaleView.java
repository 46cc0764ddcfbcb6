/*
 * Draws the six axis labels beside MonthChartView's plot. updateData picks the label values and
 * bounds from the type with the same rules as the chart, then requests a redraw. onMeasure sets
 * the drawable height and step, and onDraw writes each label at its level from the bottom up.
 * Before any updateData, all six labels read 0.
 */
package com.dorrivio.android.airscaleu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.dorrivio.android.airscaleu.utils.Setting;

import java.util.List;

public class MonthScaleView extends View {
    private final int LEVEL_SMALL = 5;
    private final int LEVEL_BIG = 20;

    private Paint mTextPaint;
    private Paint mChartPaint;
    private Paint mPointPaint;
    private Paint mPurplePaint;
    private int chartMaxValue = 0;
    private int chartMinValue = 0;

    /**
     * Label values from bottom to top; label i is drawn textVerSpace*i above the reduced height.
     */
    private int[] scaleValue = new int[6];

    private int width = 0;
    private int height = 0;
    private int textVerSpace = 0;
    private int textHorStart = 0;
    private int chartHorStart = 0;
    private int textHeight = 0;

    public MonthScaleView(Context context) {
        this(context, null);
    }

    public MonthScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 初始化画笔
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Setting.isDarkMode ? Color.WHITE : Color.BLACK);
        mTextPaint.setTextSize(13 * context.getResources().getDisplayMetrics().density);

        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);

        mChartPaint = new Paint();
        mChartPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mChartPaint.setAntiAlias(true);
        mChartPaint.setColor(Color.parseColor("#1CBD9B"));
        mChartPaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(Setting.isDarkMode ? Color.WHITE : Color.BLACK);

        // 紫色线
        mPurplePaint = new Paint();
        mPurplePaint.setStyle(Paint.Style.FILL);
        mPurplePaint.setColor(Color.parseColor("#5E51FE")); //紫色点
        mPurplePaint.setStrokeWidth(1 * context.getResources().getDisplayMetrics().density);

        // Left x of every label, 20dp from the view's left edge.
        textHorStart = (int) (20 * context.getResources().getDisplayMetrics().density);

        chartHorStart = (int) (30 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Null or empty input leaves the previous labels in place, whereas MonthChartView clears its
     * line in that case.
     */
    public void updateData(List<Float> valueList, float maxValue, int type) {
        if (valueList == null || valueList.size() <= 0) {
            return;
        }

        // 刻度值算法
        int valueMax = Integer.MIN_VALUE;
        int valueMin = Integer.MAX_VALUE;
        // 查找最大最小值
        for (int i=0, size=valueList.size(); i<size; i++) {
            float value = valueList.get(i);
            if (value > 0.0f) {
                if (valueMin > value) {
                    valueMin = (int)value;
                }

                if (valueMax < value) {
                    valueMax = (int)value;
                }
            }
        }

        int level = LEVEL_BIG;
        if (type == 1) { // 体重
            // Type 1 labels follow maxValue rounded down to a multiple of 5: maxValue 82 gives 80
            // and labels 0, 75, 80, 85, 90, 95, so the first step, from 0 to 75, is far larger
            // than the later 5-unit steps.
            int centerValue = (int)maxValue;
            int deltaValue = centerValue % LEVEL_SMALL;
            centerValue -= deltaValue;

            scaleValue[0] = 0;
            scaleValue[1] = centerValue - LEVEL_SMALL;
            scaleValue[2] = centerValue;
            scaleValue[3] = centerValue + LEVEL_SMALL;
            scaleValue[4] = centerValue + LEVEL_SMALL*2;
            scaleValue[5] = centerValue + LEVEL_SMALL*3;

            level = LEVEL_SMALL; // 此处刻度不等分，所以要用最大值去算
        } else if(type == 4) { // pm2.5
            scaleValue[0] = 0;
            scaleValue[1] = 2;
            scaleValue[2] = 4;
            scaleValue[3] = 6;
            scaleValue[4] = 8;
            scaleValue[5] = 10;

            level = 2;
        } else {
            level = LEVEL_BIG;
            scaleValue[0] = 0; // 最小值不能是负数，否则下面计算要改
            for (int i = 1, size = scaleValue.length; i < size; i++) {
                // 0 20 40 60 80 100，等距刻度
                scaleValue[i] = scaleValue[i - 1] + LEVEL_BIG;
            }
        }
        chartMinValue = scaleValue[0];
        // The bounds are computed as in the chart, but onDraw here uses only scaleValue.
        chartMaxValue = scaleValue[scaleValue.length-1] + level;

        Log.e("MonthScaleView", chartMinValue + " == " + chartMaxValue);

        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Same 20dp bottom margin and six-way split as MonthChartView; if either one changes in
        // only one of the views, labels and dots no longer line up.
        height -= (int)(20 * getResources().getDisplayMetrics().density);
        textVerSpace = height / 6; //纵向分6个单位
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < scaleValue.length; i++) {
            // Label i goes at height - i*textVerSpace, and adding a quarter of textHeight lowers
            // the baseline so the digits sit near that level rather than wholly above it. With
            // height 600 and step 100, label 3 sits at 300 plus the offset.
            canvas.drawText(String.valueOf(scaleValue[i]), textHorStart, (height - textVerSpace * i + textHeight/4), mTextPaint);
        }
    }
}
