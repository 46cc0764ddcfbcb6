/*
 * Draws a seven-column weekly line chart. updateData copies up to seven positive values and picks
 * six Y-axis tick values by type; onMeasure derives the plot height, row spacing and column width;
 * onDraw writes the ticks and joins the positive values with a path, with a dot on each. Type 1
 * places each value by interpolating inside the tick band that holds it, since its ticks are
 * unevenly spaced, while every other type maps values linearly between chartMinValue and
 * chartMaxValue. Zero or negative entries mark empty days: they get no dot and the line runs
 * straight past them.
 */
package com.dorrivio.android.airscaleu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.dorrivio.android.airscaleu.utils.Setting;

import java.util.ArrayList;
import java.util.List;

public class WeekChartView extends View {

    private final int LEVEL_SMALL = 5;//阶梯线粒度，小阶梯
    private final int LEVEL_BIG = 20;//大阶梯
    private Paint mTextPaint;//画Y轴刻度
    private Paint mChartPaint;//画点之间的线
    private Paint mPointPaint;//画点
    private Paint mPurplePaint;

    /**
     * Linear range used by the non-type-1 drawing: the bottom tick up to the top tick plus one
     * step, so the highest tick sits one step below the top edge.
     */
    private int chartMaxValue = 0;
    private int chartMinValue = 0;

    private int[] scaleValue = new int[6];
    /**
     * One value per weekday column; 0 means no reading for that column.
     */
    private float[] dataValue = new float[7];
    private Path valuePath = null;

    private int weekPos = 0;
    private int width = 0;//全宽
    private int height = 0;//图表
    private int textVerSpace = 0;//垂直间隔
    private int textHorStart = 0;//水平
    private int chartHorStart = 0;//图表起点
    private int textHeight = 0;//文字高度
    private int itemWidth = 0;//小项宽度

    private int type = 0;

    /**
     * Seven reusable dot positions for the type 1 drawing, reset to (0,0) on each pass so empty
     * columns draw no dot.
     */
    private List<Point> points = new ArrayList<>();

    public WeekChartView(Context context) {
        this(context, null);
    }

    public WeekChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Setting.isDarkMode ? Color.WHITE : Color.BLACK);
        mTextPaint.setTextSize(13 * context.getResources().getDisplayMetrics().density);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);//底部的值 - 顶端的值，可以比字母实际高一点

        mChartPaint = new Paint();
        mChartPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mChartPaint.setAntiAlias(true);
        mChartPaint.setColor(Color.parseColor("#4a4a4a"));
        mChartPaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(Setting.isDarkMode ? Color.WHITE : Color.BLACK);

        mPurplePaint = new Paint();
        mPurplePaint.setStyle(Paint.Style.FILL);
        mPurplePaint.setColor(Color.parseColor("#5E51FE"));
        mPurplePaint.setStrokeWidth(1 * context.getResources().getDisplayMetrics().density);

        valuePath = new Path();

        textHorStart = (int) (20 * context.getResources().getDisplayMetrics().density);
        chartHorStart = (int) (50 * context.getResources().getDisplayMetrics().density);

        for (int i = 0; i < 7; i++) {
            points.add(new Point());
        }
    }

    /**
     * Formats a column's value with one decimal in the default locale, so 62.5 gives "62.5" or
     * "62,5" under a comma locale; an index outside 0..6 gives an empty string and an empty column
     * gives "0.0".
     */
    public String getItemData(int pos) {
        if (pos >= dataValue.length || pos < 0) {
            return "";
        } else {
            return String.format("%.1f", dataValue[pos]);
        }
    }

    public void updateWeekPos(int index) {
        weekPos = index;
    }

    public void updateData(List<Float> data, float max, int weekPos, int type) {
        this.weekPos = weekPos;
        this.type = type;
        // Null or empty data returns here with weekPos and type already replaced, so the earlier
        // values stay in dataValue and no redraw is requested.
        if (data == null || data.size() <= 0) {
            return;
        }

        // Clear every column first so days missing from a shorter list are drawn as empty.
        int size = dataValue.length;
        for (int i = 0; i < size; i++) {
            dataValue[i] = 0f;
        }

        int valueMax = Integer.MIN_VALUE;
        int valueMin = Integer.MAX_VALUE;
        int level = 0;
        size = data.size();
        for (int i = 0; i < size; i++) {
            float value = data.get(i);
            if (value <= 0) {
                continue;
            }

            if (valueMin > value) {
                valueMin = (int) value;
            }

            if (valueMax < value) {
                valueMax = (int) value;
            }

            // Only the first seven entries are kept, one per weekday column; later ones still
            // count toward valueMax and valueMin.
            if (i < dataValue.length) {
                dataValue[i] = value;
            }
        }

        level = LEVEL_BIG;
        if (type==1){
            level = LEVEL_SMALL;
            // Type 1 ticks are 0, then steps of 5 around max rounded down to a multiple of 5; e.g.
            // max 63.7 gives maxT 60 and ticks 0, 55, 60, 65, 70, 75, so the first band spans 0 to
            // 55.
            int maxT = (int)max;
            maxT -= maxT % LEVEL_SMALL;// 取整到LEVEL_SMALL的倍数
            scaleValue[0] = 0;
            scaleValue[1] = maxT - LEVEL_SMALL * 1;
            scaleValue[2] = maxT - LEVEL_SMALL * 0;
            scaleValue[3] = maxT + LEVEL_SMALL * 1;
            scaleValue[4] = maxT + LEVEL_SMALL * 2;
            scaleValue[5] = maxT + LEVEL_SMALL * 3;

        }else {
            scaleValue[0] = 0;
            // Type 4 uses a step of 2 (0, 2 ... 10); other types use a step of 20 (0, 20 ... 100).
            if (type == 4){
                level = 2;
                scaleValue[1] = scaleValue[0] + level;
                scaleValue[2] = scaleValue[1] + level;
                scaleValue[3] = scaleValue[2] + level;
                scaleValue[4] = scaleValue[3] + level;
                scaleValue[5] = scaleValue[4] + level;
            } else {
                for (int i = 1; i < scaleValue.length; i++) {
                    scaleValue[i] = scaleValue[i - 1] + LEVEL_BIG;
                }
            }
        }

        chartMinValue = scaleValue[0];
        // The top of the range is one step above the last tick, e.g. 75 + 5 = 80 for type 1 and
        // 100 + 20 = 120 for the default.
        chartMaxValue = scaleValue[scaleValue.length - 1] + level;
        Log.e("WeekChartView", chartMinValue + " == " + chartMaxValue);

        // postInvalidate lets this be called off the UI thread; the redraw runs later on it.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // The bottom tick lies at y = height, leaving 20dp free below it.
        height = height - (int) (20 * getResources().getDisplayMetrics().density);

        // Six label rows spaced height/6 apart: label i sits at height - i * textVerSpace, so the
        // top label lands one row below y = 0.
        textVerSpace = height / 6;

        int marginRight = (int) (20 * getResources().getDisplayMetrics().density);
        // Seven equal columns lie between chartHorStart (50dp) and a 20dp right margin; a point's
        // x is its column centre, chartHorStart + itemWidth/2 + i * itemWidth.
        itemWidth = (width - chartHorStart - marginRight) / 7;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Y轴刻度，从下到上
        for (int i = 0; i < scaleValue.length; i++) {
            // Adding a quarter of the text height to the baseline roughly centres each label on
            // its tick position.
            canvas.drawText(String.valueOf(scaleValue[i]), textHorStart, height - textVerSpace * i + textHeight / 4, mTextPaint);
        }

        if (type == 1) {
            valuePath.reset();
            boolean start = true;
            for (int i = 0; i < dataValue.length; i++) {
                float value = dataValue[i];
                Point point = points.get(i);
                point.x = 0;
                point.y = 0;
                if (value <= 0) {
                    continue;
                }

                //在所在刻度区间内按比例计算Y坐标
                float curY = 0;
                // Find the first tick band whose top is >= value and interpolate inside it; e.g.
                // with ticks 0, 55, 60, 65, 70, 75 and value 62.5 the loop stops at j = 3, giving
                // height - 2 * textVerSpace - 0.5 * textVerSpace. A value above the last tick
                // finds no band and keeps curY at 0, which the dot loop then does not draw.
                for (int j = 1; j < scaleValue.length; j++) {
                    int small = scaleValue[j - 1];
                    int  big = scaleValue[j];
                    if (value <= big) {
                        curY = height - textVerSpace * (j - 1) - textVerSpace * ((value - small) / (big - small));
                        break;
                    }
                }

                float curX = chartHorStart + itemWidth / 2 + itemWidth * i;

                // The first positive value starts the path; later ones connect to the previous
                // positive value, bridging empty columns.
                if (start) {
                    valuePath.moveTo(curX, curY);
                    start = false;
                } else {
                    valuePath.lineTo(curX, curY);
                }

                point.x = (int)curX;
                point.y = (int)curY;
            }

            canvas.drawPath(valuePath, mChartPaint);
            //画点
            for (int i = 0; i < points.size() ; i++) {
                Point point = points.get(i);
                int x = point.x;
                int y = point.y;
                // Only filled positions draw a dot, since (0,0) marks a skipped column; the radius
                // 10 is raw pixels, not scaled by density.
                if (x > 0 && y > 0) {
                    canvas.drawCircle(x, y, 10, mPointPaint);
                }
            }

        } else {
            valuePath.reset();
            boolean start = true;
            for (int i = 0; i < dataValue.length; i++) {
                float value = dataValue[i];
                if (value <= 0) {
                    continue;
                }

                float curX = chartHorStart + itemWidth / 2 + itemWidth * i;
                // Linear mapping puts chartMinValue at y = height and chartMaxValue at y = 0; e.g.
                // with range 0..120, value 50 gives height * (1 - 50/120).
                float curY = height * (1 - (value - chartMinValue) / (chartMaxValue - chartMinValue));
                if (start) {
                    valuePath.moveTo(curX, curY);
                    start = false;
                } else {
                    valuePath.lineTo(curX, curY);
                }
            }

            canvas.drawPath(valuePath, mChartPaint);
            //画点
            for (int i = 0; i < dataValue.length ; i++) {
                float value = dataValue[i];
                if (value <= 0) {
                    continue;
                }
                float curX = chartHorStart + itemWidth / 2 + itemWidth * i;
                float curY = height * (1 - (value - chartMinValue) / (chartMaxValue - chartMinValue));
                canvas.drawCircle(curX, curY, 10, mPointPaint);
            }
        }
    }
}
