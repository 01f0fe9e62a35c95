// Stand-in for the chart library MPAndroidChart (not served, 2.x API): a line chart drawn whole
// in its bounds (no dragging or zooming), with the left axis, the x labels, the grid, the lines,
// their fill and circles, or the no-data text while it has no data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private String mDescription;
    private boolean mDrawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    /**
     * onDraw never reads this axis, so its settings change nothing, unlike MPAndroidChart, which
     * draws a right axis by default.
     */
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataText(String text) { mNoDataText = text; }
    /**
     * Nothing is drawn until a description is set, unlike MPAndroidChart 2.x, which shows a
     * default description text.
     */
    public void setDescription(String description) { mDescription = description; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    /** The chart is always drawn whole, so these gestures have nothing to move. */
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setScaleMinima(float scaleX, float scaleY) { }
    public void setPinchZoom(boolean enabled) { }

    @Override
    protected void onDraw(Canvas canvas) {
        float text = 10 * mDensity;
        mPaint.setTextSize(text);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null || mData.getDataSets().isEmpty()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        // With no fixed minimum or maximum, the axis spans exactly the data's lowest and highest
        // values, unlike MPAndroidChart, which adds space above and below. A flat line whose
        // values are all 5 gets the range 5 to 6.
        min = mAxisLeft.getAxisMinimum(min);
        max = mAxisLeft.getAxisMaximum(max);
        if (max <= min) {
            max = min + 1;
        }
        float left = mAxisLeft.isEnabled() ? text * 3 : text;
        float right = getWidth() - text;
        float top = text * 1.5f;
        float bottom = getHeight() - text * 2;
        boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        // Labels sit at evenly spaced raw values, so min 0, max 10 and six labels give 0, 2, 4, 6,
        // 8 and 10, each printed with one decimal. The force flag of setLabelCount has no effect
        // here.
        int labels = Math.max(2, mAxisLeft.getLabelCount());
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < labels && mAxisLeft.isEnabled(); i++) {
            float value = min + (max - min) * i / (labels - 1);
            float y = bottom - (bottom - top) * i / (labels - 1);
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawText(String.format(Locale.US, "%.1f", value), left - text / 2, y + text / 3, mPaint);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                gridLine(canvas, mAxisLeft.getGridDashPathEffect(), left, y, right, y);
            }
        }
        List<String> xVals = mData.getXVals();
        int count = Math.max(2, xVals.size());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i++) {
            float x = left + (right - left) * i / (count - 1);
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(xVals.get(i), x, xAtBottom ? getHeight() - text / 2 : text, mPaint);
            if (mXAxis.isDrawGridLinesEnabled()) {
                gridLine(canvas, mXAxis.getGridDashPathEffect(), x, top, x, bottom);
            }
        }
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(left, xAtBottom ? bottom : top, right, xAtBottom ? bottom : top, mPaint);
        mPaint.setStrokeWidth(mAxisLeft.getAxisLineWidth());
        canvas.drawLine(left, top, left, bottom, mPaint);
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            float lastX = 0, lastY = 0;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + (right - left) * entries.get(i).getXIndex() / (count - 1);
                float y = bottom - (bottom - top) * (entries.get(i).getVal() - min) / (max - min);
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    line.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(lastX, bottom);
                fill.lineTo(left + (right - left) * entries.get(0).getXIndex() / (count - 1), bottom);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                if (set.getFillDrawable() != null) {
                    set.getFillDrawable().setBounds((int) left, (int) top, (int) right, (int) bottom);
                    set.getFillDrawable().draw(canvas);
                } else {
                    canvas.drawColor((set.getColor() & 0x00FFFFFF) | 0x55000000);
                }
                canvas.restore();
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(set.getValueTextSize() * mDensity);
            for (Entry e : entries) {
                float x = left + (right - left) * e.getXIndex() / (count - 1);
                float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * mDensity, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, set.getCircleRadius() * mDensity / 2, mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getColor());
                    canvas.drawText(String.format(Locale.US, "%.1f", e.getVal()), x, y - text, mPaint);
                }
            }
        }
        if (mDescription != null) {
            mPaint.setTextSize(text);
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, right, bottom - text / 2, mPaint);
        }
    }

    private void gridLine(Canvas canvas, android.graphics.PathEffect dash, float x1, float y1, float x2, float y2) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setPathEffect(dash);
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
    }
}
