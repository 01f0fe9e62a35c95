/*
 * Draws and handles a month calendar. month holds day 1 of the shown month. onDraw lays the
 * header, weekday row and days out in square cells one seventh of the width wide, and onTouchEvent
 * maps a lifted finger back onto the same grid. Arrow taps move month and redraw; a tap on a day
 * is passed to the listener.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month grid: a header row ("<", yyyy-MM, ">"), a row of weekdays from Sunday and six week rows,
 * all in square cells a seventh of the width wide. Tapping "<" or ">" shows the month before or
 * after; tapping a day reports it with a 1-based month.
 */
public class CalendarView extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};
    private final Calendar month = Calendar.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDateSelectedListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeping the day at 1 lets firstColumn read the weekday of the 1st, and add(MONTH) never
        // has to clamp a day such as the 31st.
        month.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        // Two header rows plus six week rows make eight cells of height for seven cells of width.
        setMeasuredDimension(width, resolveSize(width * 8 / 7, heightMeasureSpec));
    }

    /** Column of the 1st of the shown month, Sunday = 0. */
    private int firstColumn() {
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        // ascent is negative, so this baseline centres text vertically within a cell; lower rows
        // add their top to it.
        float base = (cell - paint.ascent() - paint.descent()) / 2;
        paint.setColor(Color.DKGRAY);
        canvas.drawText("<", cell / 2, base, paint);
        canvas.drawText(String.format(Locale.US, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1),
                getWidth() / 2f, base, paint);
        canvas.drawText(">", getWidth() - cell / 2, base, paint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * i + cell / 2, cell + base, paint);
        }
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // Day d sits at index firstColumn + d - 1, counted from row 2: with the 1st on a
            // Wednesday (column 3), day 5 has index 7, so it lands in row 3, column 0.
            int index = firstColumn() + day - 1;
            float x = cell * (index % 7) + cell / 2;
            float top = cell * (2 + index / 7);
            boolean isToday = thisMonth && today.get(Calendar.DAY_OF_MONTH) == day;
            if (isToday) {
                paint.setColor(Color.rgb(0x2E, 0xB8, 0x6B));
                canvas.drawCircle(x, top + cell / 2, cell * 0.4f, paint);
            }
            paint.setColor(isToday ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(day), x, top + base, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events are still consumed so the view keeps getting the gesture up to
        // ACTION_UP, where the tap is handled.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cell = getWidth() / 7f;
        int column = Math.min(6, (int) (event.getX() / cell));
        int row = (int) (event.getY() / cell);
        if (row == 0 && (column == 0 || column == 6)) {
            month.add(Calendar.MONTH, column == 0 ? -1 : 1);
            invalidate();
        } else if (row >= 2) {
            // Inverts the drawing index: row 3, column 0 with the 1st in column 3 gives 7 + 0 - 3
            // + 1 = 5. Cells before the 1st or after the last day fall outside the month and are
            // ignored, as are the weekday row and the middle of the header.
            int day = (row - 2) * 7 + column - firstColumn() + 1;
            if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) && listener != null) {
                listener.onDateSelected(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
            }
        }
        performClick();
        return true;
    }
}
