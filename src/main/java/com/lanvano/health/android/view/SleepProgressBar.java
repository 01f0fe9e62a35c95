/*
 * setProgress parses the row's detail JSON into Sleep segments with Gson and derives the night's
 * span. x maps a minute of the day to pixels by its distance after the start, modulo 1440, over
 * that span, and right gives a segment's end the same way. onDraw and onTouchEvent both use them,
 * so the drawn rectangles and the touch areas match. selected holds the touched segment, compared
 * by identity, and a new row or a lifted finger clears it.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvano.health.android.database.SleepRowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One night as a bar from its start to its end minute (crossing midnight when the end is
 * smaller): each segment of the night's detail in the colour of its mode, deep sleep full
 * height, light sleep two thirds, wake one third. Touching a segment reports its start and end
 * minute of the day; lifting the finger reports that nothing is selected.
 */
public class SleepProgressBar extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int startMinute, int endMinute);

        void onItemDisSelected();
    }

    private final Paint paint = new Paint();
    private List<Sleep> segments = new ArrayList<>();
    private int start;
    private int span = 1440;
    private Sleep selected;
    private OnItemSelectedListener listener;

    public SleepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setProgress(SleepRowItem item) {
        segments = new ArrayList<>();
        // Empty or missing detail leaves no segments, and the bar then draws nothing.
        if (!TextUtils.isEmpty(item.getDetail())) {
            List<Sleep> list = new Gson().fromJson(item.getDetail(), new TypeToken<List<Sleep>>() {
            }.getType());
            segments.addAll(list);
        }
        start = item.getStartTime();
        // Adding 1440 before the modulo handles a night that crosses midnight: start 1320 and end
        // 420 give 540 minutes. Equal start and end count as a whole day.
        span = (item.getEndTime() - start + 1440) % 1440;
        if (span == 0) {
            span = 1440;
        }
        selected = null;
        invalidate();
    }

    private float x(int minute) {
        return getWidth() * (float) ((minute - start + 1440) % 1440) / span;
    }

    private float right(Sleep sleep) {
        int length = (sleep.getEndTimestamps() - sleep.getStartTimestamps() + 1440) % 1440;
        // At least 1 pixel wide, so a zero-length segment still shows and can be touched. With
        // width 540, span 540 and start 1320, a segment from 1380 to 60 covers x 60 to 180.
        return x(sleep.getStartTimestamps()) + Math.max(1, getWidth() * (float) length / span);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sleep sleep : segments) {
            float height = getHeight();
            if (sleep.getMode() == SleepMode.DEEP) {
                paint.setColor(Color.rgb(0x5B, 0x3F, 0xC8));
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                paint.setColor(Color.rgb(0xA8, 0x8B, 0xF0));
                height = height * 2 / 3;
            } else {
                paint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
                height = height / 3;
            }
            if (sleep == selected) {
                // Each setColor above resets alpha to opaque, so only the selected segment is
                // drawn translucent.
                paint.setAlpha(160);
            }
            canvas.drawRect(x(sleep.getStartTimestamps()), getHeight() - height, right(sleep), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            selected = null;
            if (listener != null) {
                listener.onItemDisSelected();
            }
        } else {
            for (Sleep sleep : segments) {
                // The first segment under the touch wins, and the listener hears it only when the
                // selection changes. A touch outside every segment keeps the previous selection.
                if (event.getX() >= x(sleep.getStartTimestamps()) && event.getX() < right(sleep)) {
                    if (sleep != selected && listener != null) {
                        listener.onItemSelected(sleep.getStartTimestamps(), sleep.getEndTimestamps());
                    }
                    selected = sleep;
                    break;
                }
            }
        }
        invalidate();
        return true;
    }
}
