package com.lanvano.health.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * A date dialog with the given title: OK hands the picked date to onChoiceDuration as a 4-digit
 * year and a 2-digit 1-based month and day ("1990", "05", "03").
 */
public abstract class ChoiceDateDailog {

    /** The date wheels; months are 1-based here. */
    public static class DateWheel extends DatePicker {
        public DateWheel(Context context) {
            super(context);
            setCalendarViewShown(false);
        }

        public void setSelectedItem(int year, int month, int day) {
            updateDate(year, month - 1, day);
        }
    }

    private final Context context;
    private final int titleRes;
    protected final DateWheel datePicker;

    public ChoiceDateDailog(Context context, int titleRes) {
        this.context = wheels(context);
        this.titleRes = titleRes;
        datePicker = new DateWheel(this.context);
    }

    protected abstract void onChoiceDuration(String year, String month, String day);

    /** Sets the wheels before the dialog shows: today unless a subclass picks another date. */
    protected void initValue() {
    }

    public void show() {
        initValue();
        show(context, titleRes, datePicker, new Runnable() {
            @Override
            public void run() {
                onChoiceDuration(String.format(Locale.US, "%04d", datePicker.getYear()),
                        String.format(Locale.US, "%02d", datePicker.getMonth() + 1),
                        String.format(Locale.US, "%02d", datePicker.getDayOfMonth()));
            }
        });
    }

    /** The picker dialogs' look: Holo light wheels. */
    static Context wheels(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
    }

    /** Shows picker under the title with cancel and OK; OK runs onOk. */
    static void show(Context context, int titleRes, View picker, final Runnable onOk) {
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .show();
    }
}
