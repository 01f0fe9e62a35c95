/*
 * Wraps a 24-hour TimePicker, built in the Holo light theme from ChoiceDateDailog.wheels, in the
 * shared dialog of ChoiceDateDailog.show. Callers may preset it with initValue before showDialog,
 * and OK reads the picker at that moment.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.widget.TimePicker;

/** A 24-hour time dialog with the given title: OK hands the picked hour and minute to onChoiceDuration. */
public abstract class ChoiceTimeDailog {
    private final Context context;
    private final int titleRes;
    private final TimePicker timePicker;

    public ChoiceTimeDailog(Context context, int titleRes) {
        this.context = ChoiceDateDailog.wheels(context);
        this.titleRes = titleRes;
        timePicker = new TimePicker(this.context);
        // getCurrentHour returns 0 to 23 either way; this only makes the wheels show 24 hours
        // instead of following the device's setting.
        timePicker.setIs24HourView(true);
    }

    protected abstract void onChoiceDuration(int hour, int minute);

    public void initValue(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    public void showDialog() {
        ChoiceDateDailog.show(context, titleRes, timePicker, new Runnable() {
            @Override
            public void run() {
                onChoiceDuration(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        });
    }
}
