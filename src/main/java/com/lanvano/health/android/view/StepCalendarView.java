package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;

/** The calendar of the steps card: the same month grid and listener as CalendarView. */
public class StepCalendarView extends CalendarView {

    public StepCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
