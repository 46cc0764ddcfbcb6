/*
 * Metric switches a chart page handles, one per metric button.
 */
package com.dorrivio.android.airscaleu.ui.fragment;

public interface IChartListener {
    void updateWeight();
    void updateMuscle();
    void updateWater();
    void updateBone();
    void updateFat();
}
