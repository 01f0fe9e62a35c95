// Stand-in for the chart library MPAndroidChart (not served, 2.x API): the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private final List<Entry> mEntries;
    private final String mLabel;
    private Mode mMode = Mode.LINEAR;
    private int mColor = Color.rgb(140, 234, 255);
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private float mCircleRadius = 4f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawValues = true;
    private float mValueTextSize = 17f;
    private boolean mDrawFilled;
    private Drawable mFillDrawable;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override public List<Entry> getEntries() { return mEntries; }
    @Override public Mode getMode() { return mMode; }
    @Override public int getColor() { return mColor; }
    @Override public int getCircleColor() { return mCircleColor; }
    @Override public float getLineWidth() { return mLineWidth; }
    @Override public float getCircleRadius() { return mCircleRadius; }
    @Override public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    @Override public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public float getValueTextSize() { return mValueTextSize; }
    @Override public boolean isDrawFilledEnabled() { return mDrawFilled; }
    @Override public Drawable getFillDrawable() { return mFillDrawable; }

    public void setMode(Mode mode) { mMode = mode; }
    public void setColor(int color) { mColor = color; }
    public void setCircleColor(int color) { mCircleColor = color; }
    /**
     * The width is stored exactly as given, whereas MPAndroidChart clamps it to 0.2–10 and
     * converts it from dp to pixels, so setLineWidth(20f) reads back 20f here.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }

    /** Highlighting a tapped value is not offered by this replacement. */
    public void setHighLightColor(int color) { }
}
