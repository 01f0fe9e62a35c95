/*
 * Robolectric tests of custom widgets and view helpers. They cover the day a CalendarView reports
 * for a tap, the date text ChoiceDateDailog hands on, the values HorizontalScaleScrollView reports
 * while dragged, WatchButton's label size, the notifications AdapterExtKt.addMode sends, and how
 * BaseDialogFragment handles a repeated tag. The touch and tap helpers feed MotionEvents straight
 * into onTouchEvent, bypassing parent dispatch. Each view is therefore given an explicit layout
 * first, so that touch coordinates map onto its cells.
 */
package com.lanvano.health.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drake.brv.BindingAdapter;
import com.lanvofen.sector.s03.R;
import com.sylelin.most.dialog.BaseDialogFragment;
import com.sylelin.most.ext.AdapterExtKt;
import com.sylelin.most.views.WatchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one MotionEvent with equal down and event times and meta state 0, and hands it
     * directly to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A tap is a DOWN followed by an UP at the same point, with no MOVE between.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void calendarReportsTheTappedDayWithA1BasedMonth() {
        CalendarView calendar = new CalendarView(context, null);
        // 700 / 7 columns and 800 / 8 rows give 100 px cells. Row 0 is the header, row 1 the
        // weekday labels, and rows 2 to 7 the weeks.
        calendar.layout(0, 0, 700, 800); // cells of 100 px: header, weekdays, six week rows
        List<int[]> picked = new ArrayList<>();
        calendar.setListener((year, month, day) -> picked.add(new int[]{year, month, day}));

        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index is the 1st's weekday offset (Sunday = 0) plus 14 days. For a month starting
        // on Wednesday: 4 − 1 + 14 = 17, so column 3 and week row 2, and the tap lands at (350,
        // 450).
        int cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 14; // the 15th
        tap(calendar, cell % 7 * 100 + 50, (2 + cell / 7) * 100 + 50);
        tap(calendar, 650, 50); // ">": the next month
        // Keeps the local Calendar on the month the view now shows after the arrow tap.
        month.add(Calendar.MONTH, 1);
        cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY; // its 1st
        tap(calendar, cell % 7 * 100 + 50, 2 * 100 + 50);
        // Row 1 holds weekday labels, which fire no callback, so only two picks are expected.
        tap(calendar, 50, 150); // a weekday label picks nothing

        Calendar today = Calendar.getInstance();
        assertEquals(2, picked.size());
        // The listener's month is 1-based, hence Calendar.MONTH + 1.
        assertEquals(Arrays.toString(new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 15}),
                Arrays.toString(picked.get(0)));
        assertEquals(Arrays.toString(new int[]{month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1}),
                Arrays.toString(picked.get(1)));
    }

    @Test
    public void dateDialogHandsOnA1BasedZeroPaddedDate() {
        List<String> picked = new ArrayList<>();
        // The anonymous subclass presets the picker through initValue and captures the three
        // strings passed to onChoiceDuration.
        new ChoiceDateDailog(context, android.R.string.ok) {
            @Override
            protected void onChoiceDuration(String year, String month, String day) {
                picked.add(year + "-" + month + "-" + day);
            }

            @Override
            protected void initValue() {
                // Month 5 and day 3 come back as "05" and "03": unshifted, and padded to two
                // digits.
                datePicker.setSelectedItem(1990, 5, 3);
            }
        }.show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("1990-05-03"), picked);
    }

    @Test
    public void scaleReportsTheValueUnderTheMarkAsItIsDragged() {
        // The ruler spans 100 to 240 and starts with 170 under the mark.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scaleMin, "100")
                .addAttribute(R.attr.scaleMax, "240")
                .addAttribute(R.attr.scaleValue, "170")
                .build();
        HorizontalScaleScrollView scale = new HorizontalScaleScrollView(context, attrs);
        scale.layout(0, 0, 1000, 100);
        List<Integer> values = new ArrayList<>();
        scale.setOnScrollListener(values::add);
        // Each unit is 10 dp apart, converted to pixels with the display density.
        float spacing = 10 * context.getResources().getDisplayMetrics().density;

        touch(scale, MotionEvent.ACTION_DOWN, 500, 50);
        // Moves are measured from the DOWN point. Two spacings left gives 172, and three gives
        // 173, not 172 + 3. DOWN and UP report nothing, as the expected list of three values
        // shows.
        touch(scale, MotionEvent.ACTION_MOVE, 500 - 2 * spacing, 50); // ruler dragged left: values up
        touch(scale, MotionEvent.ACTION_MOVE, 500 - 3 * spacing, 50);
        touch(scale, MotionEvent.ACTION_UP, 500 - 3 * spacing, 50);
        touch(scale, MotionEvent.ACTION_DOWN, 0, 50);
        // Dragging right by 200 spacings would take 173 far below 100. The value is clamped to the
        // minimum and reported as 100.
        touch(scale, MotionEvent.ACTION_MOVE, 200 * spacing, 50); // far right: stops at the minimum

        assertEquals(Arrays.asList(172, 173, 100), values);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void watchButtonLabelHasTheTextSizeItsLayoutGives() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wbText, "Start")
                .addAttribute(R.attr.wbTextSize, "20dp")
                .build();
        // The label is the button's first child view.
        TextView label = (TextView) new WatchButton(context, attrs).getChildAt(0);

        // The 0.5 px tolerance absorbs rounding in the dimension conversion.
        assertEquals(20 * context.getResources().getDisplayMetrics().density, label.getTextSize(), 0.5f);
    }

    @Test
    public void anAddedRowIsReportedAsInsertedWhereItGoes() {
        BindingAdapter adapter = new BindingAdapter();
        // A mutable copy is used because addMode inserts into the models. A fixed-size
        // Arrays.asList would reject that.
        adapter.setModels(new ArrayList<>(Arrays.asList("a", "b")));
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("changed " + start);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start);
            }
        });
        // Without an index, "c" is appended at position 2. With index 1, "d" goes in before "b".
        // With the flag true as passed here, each is announced as an insertion at its position.
        AdapterExtKt.addMode(adapter, "c", true);
        AdapterExtKt.addMode(adapter, 1, "d", true);

        // The observer saw no range-changed notices, only the two insertions, in call order.
        assertEquals(Arrays.asList("inserted 2", "inserted 1"), told);
        assertEquals(Arrays.asList("a", "d", "b", "c"), adapter.getModels());
    }

    /** The binding of the base library's dialog below: an empty frame. */
    public static class NoteBinding implements ViewBinding {
        private final View root;

        NoteBinding(View root) {
            this.root = root;
        }

        /**
         * Ignores parent and attachToRoot, and wraps a new empty FrameLayout built from the
         * inflater's context.
         */
        public static NoteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
            return new NoteBinding(new FrameLayout(inflater.getContext()));
        }

        @Override
        public View getRoot() {
            return root;
        }
    }

    /**
     * The public no-argument constructor is what the FragmentManager uses to re-create the dialog
     * after the activity is recreated.
     */
    public static class NoteDialog extends BaseDialogFragment<NoteBinding> {
        public NoteDialog() {
        }

        /**
         * The context constructor is the one the test calls before showDialog.
         */
        NoteDialog(Context context) {
            super(context);
        }

        @Override
        public void initData(View view, Bundle savedInstanceState) {
        }

        @Override
        public void onDialogCancel(DialogInterface dialog) {
        }

        @Override
        public void onDialogDismiss(DialogInterface dialog) {
        }
    }

    @Test
    public void aDialogShownAgainUnderItsTagReplacesTheFirstAndOutlivesARotation() {
        // setup() takes the activity through create, start and resume, so fragment transactions
        // can commit.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new NoteDialog(controller.get()).showDialog("note");
        // Idling commits the first dialog's transaction before the second is shown under the same
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        new NoteDialog(controller.get()).showDialog("note");
        shadowOf(Looper.getMainLooper()).idle();
        // After two shows under "note", the manager holds a single fragment.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());

        // recreate() destroys and rebuilds the activity. The dialog must be restored from saved
        // state under its tag, as a NoteDialog.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("note") instanceof NoteDialog);
    }
}
