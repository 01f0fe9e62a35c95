package com.lanvano.health.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvofen.sector.s03.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void calendarReportsTheTappedDayWithA1BasedMonth() {
        CalendarView calendar = new CalendarView(context, null);
        calendar.layout(0, 0, 700, 800); // cells of 100 px: header, weekdays, six week rows
        List<int[]> picked = new ArrayList<>();
        calendar.setListener((year, month, day) -> picked.add(new int[]{year, month, day}));

        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 14; // the 15th
        tap(calendar, cell % 7 * 100 + 50, (2 + cell / 7) * 100 + 50);
        tap(calendar, 650, 50); // ">": the next month
        month.add(Calendar.MONTH, 1);
        cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY; // its 1st
        tap(calendar, cell % 7 * 100 + 50, 2 * 100 + 50);
        tap(calendar, 50, 150); // a weekday label picks nothing

        Calendar today = Calendar.getInstance();
        assertEquals(2, picked.size());
        assertEquals(Arrays.toString(new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 15}),
                Arrays.toString(picked.get(0)));
        assertEquals(Arrays.toString(new int[]{month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1}),
                Arrays.toString(picked.get(1)));
    }

    @Test
    public void dateDialogHandsOnA1BasedZeroPaddedDate() {
        List<String> picked = new ArrayList<>();
        new ChoiceDateDailog(context, android.R.string.ok) {
            @Override
            protected void onChoiceDuration(String year, String month, String day) {
                picked.add(year + "-" + month + "-" + day);
            }

            @Override
            protected void initValue() {
                datePicker.setSelectedItem(1990, 5, 3);
            }
        }.show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("1990-05-03"), picked);
    }

    @Test
    public void scaleReportsTheValueUnderTheMarkAsItIsDragged() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scaleMin, "100")
                .addAttribute(R.attr.scaleMax, "240")
                .addAttribute(R.attr.scaleValue, "170")
                .build();
        HorizontalScaleScrollView scale = new HorizontalScaleScrollView(context, attrs);
        scale.layout(0, 0, 1000, 100);
        List<Integer> values = new ArrayList<>();
        scale.setOnScrollListener(values::add);
        float spacing = 10 * context.getResources().getDisplayMetrics().density;

        touch(scale, MotionEvent.ACTION_DOWN, 500, 50);
        touch(scale, MotionEvent.ACTION_MOVE, 500 - 2 * spacing, 50); // ruler dragged left: values up
        touch(scale, MotionEvent.ACTION_MOVE, 500 - 3 * spacing, 50);
        touch(scale, MotionEvent.ACTION_UP, 500 - 3 * spacing, 50);
        touch(scale, MotionEvent.ACTION_DOWN, 0, 50);
        touch(scale, MotionEvent.ACTION_MOVE, 200 * spacing, 50); // far right: stops at the minimum

        assertEquals(Arrays.asList(172, 173, 100), values);
    }
}
