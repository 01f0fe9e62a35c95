/*
 * Lays out the chart in onDraw from the text size: a left margin for the value labels, and bottom
 * and top margins of one label height. The value scale tops out at 200 or the largest maxValue,
 * and each item is a thick red rounded line at its hour's x, so hour 12 falls midway along the
 * axis.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A day chart: hours 0 to 24 along the bottom, values up the side from 0 to 200 (or the highest
 * value given), and for each item a bar at its hour from its lowest to its highest value.
 */
public class HeartrateChart extends View {

    public static class DataItem {
        public int hour;
        public int maxValue;
        public int minValue;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<DataItem> data = new ArrayList<>();

    public HeartrateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<DataItem> data) {
        // Copies the list, so the caller's later changes to it are not drawn.
        this.data = new ArrayList<>(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float label = paint.getTextSize() * 1.5f;
        float left = label * 1.5f;
        float right = getWidth() - label;
        float bottom = getHeight() - label;
        int top = 200;
        for (DataItem item : data) {
            top = Math.max(top, item.maxValue);
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int hour = 0; hour <= 24; hour += 6) {
            canvas.drawText(String.valueOf(hour), left + (right - left) * hour / 24, getHeight() - paint.descent(), paint);
        }
        // Labels step by top / 4 in integer division: with top 240 they read 0, 60, 120, 180, 240,
        // but with top 230 the step is 57 and the last label is 228.
        for (int value = 0; value <= top; value += top / 4) {
            canvas.drawText(String.valueOf(value), left / 2, bottom - (bottom - label) * value / top, paint);
        }
        paint.setColor(Color.rgb(0xE8, 0x4A, 0x5F));
        paint.setStrokeWidth(label / 2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (DataItem item : data) {
            float x = left + (right - left) * item.hour / 24;
            canvas.drawLine(x, bottom - (bottom - label) * item.minValue / top,
                    x, bottom - (bottom - label) * item.maxValue / top, paint);
        }
        // The paint is reused, and restoring the butt cap gives the next draw's axis line square
        // ends.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }
}
