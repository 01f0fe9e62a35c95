// Stand-in for the chart library MPAndroidChart (not served, 2.x API): what both axes have: the axis line and the grid lines.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected float mAxisLineWidth = 1f;
    protected DashPathEffect mGridDashPathEffect;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    /** Limit lines are not drawn by this replacement, so their order against the data is moot. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
