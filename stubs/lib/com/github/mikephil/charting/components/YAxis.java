// Stand-in for the chart library MPAndroidChart (not served, 2.x API): a value axis with a fixed range and a count of labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private Float mMin;
    private Float mMax;
    private int mLabelCount = 6;

    public void setAxisMinValue(float min) {
        mMin = min;
    }

    public void setAxisMaxValue(float max) {
        mMax = max;
    }

    /** The lowest value shown: the one set, else the lowest value of the data. */
    public float getAxisMinimum(float dataMin) {
        return mMin != null ? mMin : dataMin;
    }

    /** The highest value shown: the one set, else the highest value of the data. */
    public float getAxisMaximum(float dataMax) {
        return mMax != null ? mMax : dataMax;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }
}
