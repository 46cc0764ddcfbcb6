/*
 * Plots one value per slot as a polyline with dots, scaled against the six-step axis that
 * MonthScaleView labels. updateData copies the positive values into dataValue, picks the axis
 * levels and chart bounds for the given type, and requests a redraw. onMeasure supplies the
 * drawable height, the height of one step and the slot width, and onDraw turns each positive value
 * into a point. Type 1 maps values band by band through unequal levels, while the other types map
 * linearly between chartMinValue and chartMaxValue. Values of zero or less get no dot, and the
 * line joins straight across them.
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

public class MonthChartView extends View {
    private final int LEVEL_SMALL = 5;
    private final int LEVEL_BIG = 20;

    private Paint mTextPaint;
    private Paint mChartPaint;
    private Paint mPointPaint;
    private Paint mPurplePaint;
    private int chartMaxValue = 0;
    private int chartMinValue = 0;

    /**
     * Six axis levels from bottom to top, filled by updateData; level i sits textVerSpace*i above
     * the bottom of the drawable height.
     */
    private int[] scaleValue = new int[6];
    /**
     * Holds only positive values at their list index and zeros elsewhere; it stays null until the
     * first updateData.
     */
    private float[] dataValue = null;
    private Path valuePath = null;

    private int monthSelectPos = 0;


    private int width = 0;
    private int height = 0;
    private int textVerSpace = 0;
    private int textHorStart = 0;
    private int textHeight = 0;
    private int itemWidth = 0;
    private int type = 0;

    /**
     * 35 reusable Point slots, one per data index, that hold the screen position of each plotted
     * value for type 1. The type 1 branch of onDraw reads them by index, so it needs at most 35
     * values; (0,0) marks a slot with nothing to draw.
     */
    private List<Point> points = new ArrayList<>(); // 只有体重才用

    public MonthChartView(Context context) {
        this(context, null);
    }

    public MonthChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        mChartPaint.setColor(Color.parseColor("#4a4a4a"));
        mChartPaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(Setting.isDarkMode ? Color.WHITE : Color.BLACK);

        // 紫色线
        mPurplePaint = new Paint();
        mPurplePaint.setStyle(Paint.Style.FILL);
        mPurplePaint.setColor(Color.parseColor("#5E51FE")); //紫色点
        mPurplePaint.setStrokeWidth(1 * context.getResources().getDisplayMetrics().density);

        valuePath = new Path();

        textHorStart = (int) (30 * context.getResources().getDisplayMetrics().density);

        for (int i=0; i<35; i++) {
            points.add(new Point());
        }
    }

    /**
     * Returns the value at pos with one decimal place in the default locale's format. An index
     * outside the data gives "0.0", and so does a skipped non-positive value, since it is stored
     * as 0.
     */
    public String getItemData(int pos) {
        if (pos < dataValue.length && pos >= 0) {
            return String.format("%.1f", dataValue[pos]);
        }

        return "0.0";
    }

    public void updateMonthPos(int pos) {
        monthSelectPos = pos;
    }

    /**
     * Replaces the data and the axis for a new type; maxValue only matters for type 1, where it
     * sets the axis centre.
     */
    public void updateData(List<Float> valueList, float maxValue, int selectMonthPos, int type) {
        this.monthSelectPos = selectMonthPos;
        this.type = type;

        if (valueList == null || valueList.size() <= 0) {
            // 没有数据时清掉上次的数据，不在新类型的刻度下继续画
            dataValue = new float[0];
            postInvalidate();
            return;
        }

        // Zero marks an index with no value; the loop below overwrites only the positive entries.
        dataValue = new float[valueList.size()];
        for (int i=0, size=dataValue.length; i<size; i++) {
            dataValue[i] = 0.0f;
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

                if (i < dataValue.length) {
                    dataValue[i] = value;
                }
            }
        }

        // level is the headroom added above the top label to get chartMaxValue.
        int level = LEVEL_BIG;
        if (type == 1) { // 体重
            // Rounds maxValue down to a multiple of 5 and builds the labels around it: maxValue
            // 63.7 gives 63, minus 63 % 5 = 3, so 60, then labels 0, 55, 60, 65, 70, 75 and
            // chartMaxValue 80.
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
            // Fixed labels from 0 to 10 in steps of 2; chartMaxValue becomes 10 + 2 = 12.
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
        // For the linear types the top of the drawable height equals chartMaxValue, one step above
        // the last label: 100 + 20 = 120 on the default axis, which is where a seventh label would
        // sit.
        chartMaxValue = scaleValue[scaleValue.length-1] + level;

        Log.e("MonthChartView", chartMinValue + " == " + chartMaxValue);

        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Leaves 20dp below the lowest level, so y is measured down from this reduced height and
        // label 0 sits 20dp above the view's bottom edge.
        height -= (int)(20 * getResources().getDisplayMetrics().density);
        // Integer step between levels; MonthScaleView divides the same way, so dots and labels
        // line up when both views measure the same height.
        textVerSpace = height / 6; //纵向分6个单位
        // Fixed slot width, so x depends only on the data index, not on the view width.
        itemWidth = (int)(30 * getResources().getDisplayMetrics().density); //每项宽30dp
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before any data, or after empty data, nothing is drawn.
        if (dataValue == null || dataValue.length <= 0) {
            return;
        }

        // 画线，类似盈亏曲线
        float x = 0;
        float y = 0;

        // 体重使用自定义的不等分刻度
        if(this.type == 1) {
            // The path is reused across draws and must be reset, or old segments would be drawn
            // again.
            valuePath.reset();
            // The first plotted point starts the path and later ones extend it with straight
            // segments, so a skipped value is bridged by a line between its neighbours.
            boolean moveFlag = true;

            for(int index=0; index<dataValue.length; index++) {
                float value = dataValue[index];

                // Cleared first so that a skipped value leaves (0,0), which the dot loop below
                // ignores.
                Point currectPoint = points.get(index);
                currectPoint.x = 0;
                currectPoint.y = 0;

                if (value <= 0.0f) {
                    continue;
                }

                // 超出刻度范围时为0
                y = 0;
                // Finds the first band from scaleValue[i-1] to scaleValue[i] that holds the value
                // and interpolates inside it; each band is one textVerSpace tall. With labels 0,
                // 55, 60, 65, 70, 75, the value 62 lands in band i = 3 and y = height -
                // 2*textVerSpace - textVerSpace*2/5, which is 2.4 steps up. A value equal to
                // scaleValue[i] falls exactly on label i, and values below 55 use the wide band
                // from 0 to 55.
                for (int i = 1; i < scaleValue.length; i++) {
                    if (value <= scaleValue[i]) {
                        y = (height - textVerSpace * (i - 1) -
                                (textVerSpace * (value - scaleValue[i - 1]) / (scaleValue[i] - scaleValue[i - 1])));

                        break;
                    }
                }

                // Integer arithmetic centres the point in its slot: with itemWidth 90, index 2
                // gives 45 + 180 = 225.
                x = itemWidth / 2 + index * itemWidth;

                if (moveFlag) {
                    valuePath.moveTo(x, y);
                    moveFlag = false;
                } else {
                    valuePath.lineTo(x, y);
                }

                currectPoint.x = (int)x;
                currectPoint.y = (int)y;
            }

            canvas.drawPath(valuePath, mChartPaint); //一次性更新这条线

            // 只画本次数据的点，上一个更长月份留下的坐标不再画出
            for(int index=0; index<dataValue.length; index++) {
                Point currectPoint = points.get(index);

                int x1 = currectPoint.x;
                int y1 = currectPoint.y;

                // Skips slots left at (0,0) and points pinned to the top edge with y 0; a plotted
                // x is at least itemWidth/2, so for those points only y can be zero.
                if (x1 <= 0 || y1 <= 0) {
                    continue;
                }

                // The radius is 10 pixels and is not scaled by density.
                canvas.drawCircle(x1, y1, 10, mPointPaint);
            }

        } else {
            valuePath.reset();
            boolean moveFlag = true;

            for (int index = 0; index < dataValue.length; index++) {
                if (dataValue[index] <= 0.0f) {
                    continue;
                }

                x = itemWidth / 2 + index * itemWidth;
                // Linear map from chartMinValue at the bottom to chartMaxValue at the top; the
                // value is a float, so the division is not truncated. On the default axis of 0 to
                // 120, the value 60 gives height * 0.5, level with label 60.
                y = (height *(1.0f - ((dataValue[index]-chartMinValue) / (chartMaxValue-chartMinValue))));

                if (moveFlag) {
                    valuePath.moveTo(x, y);
                    moveFlag = false;
                } else {
                    valuePath.lineTo(x, y);
                }
            }

            canvas.drawPath(valuePath, mChartPaint); //一次性更新这条线

            for (int index = 0; index < dataValue.length; index++) {
                if (dataValue[index] <= 0.0f) {
                    continue;
                }

                // Recomputes the same coordinates as the path loop, so each dot sits on a vertex
                // of the line.
                x = itemWidth / 2 + index * itemWidth;
                y = (height *(1.0f - ((dataValue[index]-chartMinValue) / (chartMaxValue-chartMinValue))));

                canvas.drawCircle(x, y, 10, mPointPaint);
            }
        }
    }
}
