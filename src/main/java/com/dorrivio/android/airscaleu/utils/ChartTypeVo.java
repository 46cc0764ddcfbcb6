/*
 * Public integer codes 1–5 naming chart measurement types, matching the codes WeekChartFragment
 * passes around.
 */
package com.dorrivio.android.airscaleu.utils;

// 图表数据类型；1-体重，2-肌肉，3-水分，4-骨量，5-体脂
public class ChartTypeVo {
    public static final int CHART_WEIGHT = 1; // 体重
    public static final int CHART_MUSCLE = 2;
    public static final int CHART_WATER = 3;
    public static final int CHART_BONE = 4;
    public static final int CHART_FAT = 5;
}
