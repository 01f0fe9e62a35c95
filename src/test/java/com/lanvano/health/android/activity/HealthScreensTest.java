/*
 * Checks the health screens against rows written straight into the app's database in the shape the
 * home tab saves them, with a band bound by BandRig but no home activity running. Each test stores
 * sports, heart-rate, blood-pressure or sleep rows through the helpers below, opens a screen with
 * Robolectric and reads its text views. Measuring screens are also checked for the 0x2A and 0x1B
 * frames they write, and the last test feeds a 0x23 sleep frame through the band and reads the
 * parsed night from a registered callback. setUp stores the band's MAC as the last connected one;
 * heart-rate, blood-pressure and sleep rows carry the same MAC.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.BandRig.MAC;
import static com.lanvano.health.android.activity.BandRig.bytes;
import static com.lanvano.health.android.activity.BandRig.idle;
import static com.lanvano.health.android.activity.BandRig.open;
import static com.lanvano.health.android.activity.BandRig.openNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.google.gson.Gson;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.view.CalendarView;
import com.lanvofen.sector.s03.R;
import com.weigan.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {
    private BandRig rig;

    @Before
    public void setUp() {
        // A new bound band per test with its bind frames cleared; no home activity is started
        // here, so screens are opened directly.
        rig = new BandRig("0107-1.2.3");
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    /**
     * Sends a press and a release at one point with the same time stamps, which a view with its
     * own touch handling reads as a tap; x and y are relative to the view.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void stepsOfTheDayAndOfAPickedDay() {
        // The 15th of the previous month, kept for the calendar pick below.
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.MONTH, -1);
        picked.set(Calendar.DAY_OF_MONTH, 15);
        String other = DateUtils.getSystemDataATime(picked.getTimeInMillis());
        // Two rows for today: the screen shows 4250, the later and larger row's values, with 2980
        // m as 2.98km and calorie 161500 as 161kcal, dropping the fraction; the rows are not added
        // together.
        steps(DateUtils.getSystemDataATime(), 600, 3000, 2100, 120000);
        steps(DateUtils.getSystemDataATime(), 660, 4250, 2980, 161500);
        steps(other, 1200, 9000, 6300, 350000);

        StepActivity a = open(StepActivity.class, null);
        assertEquals("Today", text(a, R.id.date_tv));
        assertEquals("4250", text(a, R.id.step_tv));
        assertEquals("2.98km", text(a, R.id.distance_tv));
        assertEquals("161kcal", text(a, R.id.calorie_tv));

        // the calendar: back one month, then its 15th
        a.findViewById(R.id.menu_iv).performClick();
        // The calendar needs a size to map touches: at 700 × 800 each cell is 100 px, and (50, 50)
        // hits the top-left control that steps back a month.
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_view);
        calendar.layout(0, 0, 700, 800);
        tap(calendar, 50, 50);
        Calendar first = (Calendar) picked.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell of the 15th: the 1st's weekday counted from Sunday plus 14 days, with day cells
        // starting at row 2. If the 1st is a Wednesday, 3 + 14 = 17 gives column 3 and row 4, so
        // the tap lands at (350, 450).
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 14;
        tap(calendar, cell % 7 * 100 + 50, (2 + cell / 7) * 100 + 50);
        // The picked day shows as dd/MM/yyyy and its stored totals replace today's, 350000 calorie
        // showing as 350kcal.
        assertEquals(String.format("15/%02d/%d", picked.get(Calendar.MONTH) + 1, picked.get(Calendar.YEAR)), text(a, R.id.date_tv));
        assertEquals("9000", text(a, R.id.step_tv));
        assertEquals("350kcal", text(a, R.id.calorie_tv));
    }

    /**
     * minute is the minute of the day the row stands for; the row is filled from a Sports bean
     * through initSports.
     */
    private static void steps(String date, int minute, int step, int metres, int calorie) {
        Sports s = new Sports();
        s.setDate(date);
        s.setTimestamps(minute);
        s.setStep(step);
        s.setDistance(metres);
        s.setCalorie(calorie);
        SportsRowItem ri = new SportsRowItem();
        ri.initSports(s);
        ri.save();
    }

    /**
     * Built from a Heartrate bean like the sports rows, but also tagged with the band's MAC.
     */
    private static void heartrate(String date, int minute, int bpm) {
        Heartrate h = new Heartrate();
        h.setDate(date);
        h.setTimestamps(minute);
        h.setHeartrate(bpm);
        HeartrateRowItem ri = new HeartrateRowItem();
        ri.initHeartRate(h);
        ri.setMac(MAC);
        ri.save();
    }

    @Test
    public void heartRateOfTheDayMeasuresAndRefreshes() {
        String today = DateUtils.getSystemDataATime();
        heartrate(today, 480, 72);
        heartrate(today, 495, 88);
        heartrate(DateUtils.getYestedayTime(), 500, 130);
        ActivityController<HeartRateActivity> c = Robolectric.buildActivity(HeartRateActivity.class).setup();
        HeartRateActivity a = c.get();
        // Yesterday's 130 is left out: two rows, and 88 and 72 as the day's highest and lowest.
        assertEquals(2, rows(a, R.id.listview));
        assertEquals("88", text(a, R.id.faster_heartrate));
        assertEquals("72", text(a, R.id.lower_heartrate));

        // Measuring writes 0x2A with 1, 1 and ending the screen writes 1, 0 below; the
        // blood-pressure screen sends 2 as the first byte.
        a.findViewById(R.id.check_btn).performClick();
        idle();
        assertArrayEquals(bytes(1, 1), rig.last(0x2A));

        // A row saved behind the screen shows only after the update broadcast, which brings three
        // rows and 64 as the new lowest.
        heartrate(today, 510, 64);
        rig.app.sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
        idle();
        assertEquals(3, rows(a, R.id.listview));
        assertEquals("64", text(a, R.id.lower_heartrate));

        c.pause().stop().destroy();
        idle();
        assertArrayEquals(bytes(1, 0), rig.last(0x2A));
    }

    /**
     * Blood-pressure rows are saved directly, without a bean, with the band's MAC and the minute
     * of the day.
     */
    private static void bp(String date, int minute, int high, int low) {
        BloodPRowItem ri = new BloodPRowItem();
        ri.setDate(date);
        ri.setMac(MAC);
        ri.setTimestamps(minute);
        ri.setHigh(high);
        ri.setLow(low);
        ri.save();
    }

    @Test
    public void bloodPressureOfTheDayMeasuresAndRefreshes() {
        String today = DateUtils.getSystemDataATime();
        // 8 * 60 + 5 is 08:05; yesterday's 150/95 is not counted.
        bp(today, 8 * 60 + 5, 125, 82);
        bp(DateUtils.getYestedayTime(), 600, 150, 95);
        ActivityController<BloodPressureActivity> c = Robolectric.buildActivity(BloodPressureActivity.class).setup();
        BloodPressureActivity a = c.get();
        assertEquals(1, rows(a, R.id.listview));
        assertEquals("125", text(a, R.id.faster_heartrate));
        assertEquals("82", text(a, R.id.lower_heartrate));

        View check = a.findViewById(R.id.check_btn);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        idle();
        assertArrayEquals(bytes(2, 1), rig.last(0x2A));

        // a reading stored by the home tab, then its broadcast
        bp(today, 9 * 60, 131, 79);
        rig.app.sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE"));
        idle();
        // With 131/79 added, the figures become 131 and 79, the highest high and lowest low of the
        // day's two readings.
        assertEquals(2, rows(a, R.id.listview));
        assertEquals("131", text(a, R.id.faster_heartrate));
        assertEquals("79", text(a, R.id.lower_heartrate));

        c.pause().stop().destroy();
        idle();
        assertArrayEquals(bytes(2, 0), rig.last(0x2A));
    }

    @Test
    public void allDayTemperatureSwitchAndIntervalGoToTheBandAndSettings() {
        // The stored 60-minute interval is what the screen shows and what the wheel preselects at
        // index 1 below; type 3 opens the temperature variant of the all-day screen.
        Settings.bracelet().putInt("key_alldaytemp_duration", 60);
        AlldayHeartActivity a = open(AlldayHeartActivity.class,
                new Intent(rig.app, AlldayHeartActivity.class).putExtra("AllDayDetectType", 3));
        assertEquals("60 min", text(a, R.id.time_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mask_v).getVisibility());

        // Turning it on writes 0x1B with switch 1 and interval 60, saves SwithMode.ON's ordinal
        // and hides the mask over the settings.
        a.findViewById(R.id.heart_rl).performClick();
        idle();
        assertArrayEquals(bytes(1, 60), rig.last(0x1B));
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_alldaytemp_switch", -1));
        assertEquals(View.GONE, a.findViewById(R.id.mask_v).getVisibility());

        a.findViewById(R.id.heart_time_rl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        LoopView wheel = d.findViewById(R.id.loopView);
        assertEquals("the stored interval is preselected", 1, wheel.getSelectedItem());
        // Index 0 is 30 minutes, so OK writes 1, 30, stores 30 and shows 30 min.
        wheel.setCurrentPosition(0);
        d.findViewById(R.id.dialog_ok_btn).performClick();
        idle();
        assertArrayEquals(bytes(1, 30), rig.last(0x1B));
        assertEquals(30, Settings.bracelet().getInt("key_alldaytemp_duration", -1));
        assertEquals("30 min", text(a, R.id.time_tv));

        // with the band gone, a new interval is dropped as the switch's tap is
        BraceletManager.getManager().disconnect();
        // After the disconnect a picked index 2 is not saved and the text stays at 30 min.
        idle();
        a.findViewById(R.id.heart_time_rl).performClick();
        d = ShadowDialog.getLatestDialog();
        ((LoopView) d.findViewById(R.id.loopView)).setCurrentPosition(2);
        d.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(30, Settings.bracelet().getInt("key_alldaytemp_duration", -1));
        assertEquals("30 min", text(a, R.id.time_tv));
    }

    /** A night as the home tab stores it: segments (mode, start, end minute) in its detail. */
    private static void night(String date, int... seg) {
        // Totals are kept by mode ordinal, 0 awake, 1 light, 2 deep, and a span wraps past
        // midnight: 1380 to 60 gives (60 − 1380 + 1440) % 1440 = 120 minutes.
        List<Sleep> list = new ArrayList<>();
        int[] minutes = new int[3];
        for (int i = 0; i < seg.length; i += 3) {
            Sleep s = new Sleep();
            s.setMode(SleepMode.values()[seg[i]]);
            s.setStartTimestamps(seg[i + 1]);
            s.setEndTimestamps(seg[i + 2]);
            list.add(s);
            minutes[seg[i]] += (seg[i + 2] - seg[i + 1] + 1440) % 1440;
        }
        // Only the date fields are set, so the week, year, month and day columns follow the given
        // date; week of year follows the default locale.
        Calendar c = Calendar.getInstance();
        String[] ymd = date.split("-");
        c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        SleepRowItem ri = new SleepRowItem();
        ri.setMac(MAC);
        ri.setDate(date);
        ri.setWeekOfYear(c.get(Calendar.WEEK_OF_YEAR));
        ri.setYear(c.get(Calendar.YEAR));
        ri.setMonth(c.get(Calendar.MONTH) + 1);
        ri.setDay(c.get(Calendar.DAY_OF_MONTH));
        ri.setWakeSleep(minutes[0]);
        ri.setLightSleep(minutes[1]);
        ri.setDeepSleep(minutes[2]);
        // Sleep duration counts light and deep only; the start is the first segment's start and
        // the end the last segment's end.
        ri.setSleepDuration(minutes[1] + minutes[2]);
        ri.setStartTime(seg[1]);
        ri.setEndTime(seg[seg.length - 1]);
        ri.setDetail(new Gson().toJson(list));
        ri.save();
    }

    /**
     * Trims both fields, so the summary's padded 07:30 and the detail's unpadded 6:0 are both read
     * as shown.
     */
    private static String hm(Activity a, int hourId, int minuteId) {
        return text(a, hourId).trim() + ":" + text(a, minuteId).trim();
    }

    /**
     * The value is the first child of the item view.
     */
    private static String value(Activity a, int itemViewId) {
        return ((TextView) ((ViewGroup) a.findViewById(itemViewId)).getChildAt(0)).getText().toString();
    }

    @Test
    public void sleepSummaryDetailAndRanking() {
        String today = DateUtils.getSystemDataATime();
        String yesterday = DateUtils.getYestedayTime();
        // 23:00 light, 01:00 deep, 04:20 awake, 04:50 light until 07:00: 7 h 30 asleep, late
        night(today, 1, 1380, 60, 2, 60, 260, 0, 260, 290, 1, 290, 420);
        // 22:00 to 04:00: 6 h, not late but short
        night(yesterday, 1, 1320, 1380, 2, 1380, 120, 1, 120, 240);

        // Today's night: light 120 + 130 = 250, deep 200, awake 30, asleep 450 minutes = 07:30,
        // and its 23:00 start marks it late but not short. Yesterday's 60 + 180 + 120 = 360
        // minutes from 22:00 is short but not late.
        SleepActivity a = open(SleepActivity.class, null);
        assertEquals("Last night", text(a, R.id.date_tv));
        assertEquals("07:30", hm(a, R.id.total_hour_tv, R.id.total_minute_tv));
        assertEquals("03:20", hm(a, R.id.deep_hour_tv, R.id.deep_minute_tv));
        assertEquals("00:30", hm(a, R.id.wake_hour_tv, R.id.wake_minute_tv));
        assertEquals("23:00", text(a, R.id.start_time_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.late_sleep_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lack_sleep_ll).getVisibility());

        // touching the bar's first segment names its time span
        View bar = a.findViewById(R.id.sleep_progress);
        // A press at x = 1, the bar's left edge, selects the first segment.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 10, 0));
        assertEquals("23:00~01:00", text(a, R.id.sleep_time_tv));

        // the date row of yesterday opens its detail
        ListView list = a.findViewById(R.id.mListview);
        // Rows with isHead are week headers; the loop finds yesterday's date row.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SleepActivity.SleepListItem item = (SleepActivity.SleepListItem) list.getAdapter().getItem(i);
            if (!item.isHead && yesterday.equals(item.date)) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Activity d = openNext(a);
        assertEquals(SleepDetailActivity.class, d.getClass());
        // The detail shows hours and minutes unpadded, 6 and 0.
        assertEquals("6:0", hm(d, R.id.total_hour_tv, R.id.total_minute_tv));
        assertEquals(View.GONE, d.findViewById(R.id.late_sleep_ll).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.lack_sleep_ll).getVisibility());

        // the chart menu opens the ranking, today's bar selected
        a.findViewById(R.id.menu_iv).performClick();
        // The chart opens on today's bar: 07H30m asleep and 03H20m deep.
        Activity r = openNext(a);
        assertEquals("Today", text(r, R.id.title_tv));
        assertEquals("07H30m", value(r, R.id.item_view1));
        assertEquals("03H20m", value(r, R.id.item_view2));
    }

    private static String day(Calendar c, int plusDays) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, plusDays);
        return DateUtils.getSystemDataATime(d.getTimeInMillis());
    }

    @Test
    public void sleepWeeksStartOnMondayAndAOneNightWeekIsLabelledByItsDate() {
        // Nights of 480, 360 and 300 minutes: this Monday, the Sunday just before it, and a Friday
        // ten days back, in the week before last.
        Calendar monday = DateUtils.getCurWeekFirstDay();
        night(day(monday, 0), 1, 1380, 420);      // 8 h, this week
        night(day(monday, -1), 1, 1380, 300);     // 6 h, the Sunday before: last week
        String old = day(monday, -10);
        night(old, 1, 1380, 240);                 // 5 h, alone in its week

        SleepRankingActivity r = open(SleepRankingActivity.class, null);
        ((RadioGroup) r.findViewById(R.id.radio_group)).check(R.id.week_rbn);
        idle();
        // The week view opens on this week with only Monday's 8 h; the bar labelled Last week
        // holds only the Sunday's 6 h, so Sunday closes the previous week.
        assertEquals("This week", text(r, R.id.title_tv));
        assertEquals("08H00m", value(r, R.id.item_view1));
        RecyclerView chart = r.findViewById(R.id.chart);
        for (int i = 0; i < chart.getChildCount(); i++) {
            View bar = chart.getChildAt(i);
            if ("Last week".equals(((TextView) bar.findViewById(R.id.date_tv)).getText().toString())) bar.performClick();
        }
        assertEquals("06H00m", value(r, R.id.item_view1));

        SleepActivity a = open(SleepActivity.class, null);
        ListView list = a.findViewById(R.id.mListview);
        // The second-last row is the oldest week's header; with one night in it, its label repeats
        // that night's day/month on both sides of the dash.
        View head = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        String dm = old.substring(8) + "/" + old.substring(5, 7);
        assertEquals(dm + "-" + dm, ((TextView) head.findViewById(R.id.week_tv)).getText().toString());
    }

    public static class SleepListener {
        public SleepBean night;

        /**
         * addCallback is given this method's name; the test reads the last SleepBean passed to it.
         */
        public void onSleepDataReceived(SleepBean bean) {
            night = bean;
        }
    }

    @Test
    public void aNightFromTheBandRunsFromTheEveningBeforeItsDate() {
        SleepListener home = new SleepListener();
        // The frame holds the date 24, 3, 10 (2024-03-10), count 5, then three bytes per point: 60
        // deep (2), 260 awake (0), 290 light, 420 light, and last 1380 light (100 + 5 × 256). From
        // the evening point, light runs 1380 to 60 and 290 to 420 (120 + 130 = 250), deep 60 to
        // 260 (200), awake 260 to 290 (30), so the night spans 1380 to 420.
        BraceletManager.getManager().addCallback("onSleepDataReceived", home);
        // 2024-03-10: points (minute LE, state) as the band lists them, evening ones last
        rig.send(0x23, 24, 3, 10, 5, 60, 0, 2, 4, 1, 0, 34, 1, 1, 164, 1, 1, 100, 5, 1);
        SleepBean n = home.night;
        assertEquals("2024-03-10", n.getDate());
        assertEquals(1380, n.getsTime());
        assertEquals(420, n.geteTime());
        assertEquals(200, n.getDeepSleepTime());
        assertEquals(250, n.getLightSleepTime());
        assertEquals(30, n.getWakeupTime());
    }
}
