package com.lanvano.health.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.utils.DateUtils;
import com.google.gson.Gson;
import com.weigan.loopview.LoopView;
import com.lanvofen.sector.s03.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {
    private static final String MAC = "C0:11:22:33:44:55";
    private Application app;
    private FakeBand band;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        LitePal.initialize(app);
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        band = new FakeBand(MAC, "SECTOR S-03");
        band.install(app);
        BraceletManager.init(app);
    }

    private void connect() {
        BraceletManager.getManager().connect(MAC);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Payloads of the one-piece frames the app wrote with this command id. */
    private List<byte[]> sent(int cmd) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] w : band.written) {
            if (w.length >= 6 && w[0] == (byte) 0x9E && (w[3] & 0xff) == cmd) out.add(Arrays.copyOfRange(w, 6, w.length));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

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
    public void bloodPressureShowsTheDayMeasuresAndRefreshes() {
        String today = DateUtils.getSystemDataATime();
        bp(today, 8 * 60 + 5, 125, 82);
        bp(DateUtils.getYestedayTime(), 600, 150, 95);
        connect();
        ActivityController<BloodPressureActivity> c = Robolectric.buildActivity(BloodPressureActivity.class).setup();
        BloodPressureActivity a = c.get();
        ListView list = a.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("125", text(a, R.id.faster_heartrate));
        assertEquals("82", text(a, R.id.lower_heartrate));

        View check = a.findViewById(R.id.check_btn);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        idle();
        assertArrayEquals(new byte[]{2, 1}, sent(0x2A).get(0));

        // a reading stored by the home tab, then its broadcast
        bp(today, 9 * 60, 131, 79);
        app.sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_BLOODPRESSURE"));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("131", text(a, R.id.faster_heartrate));
        assertEquals("79", text(a, R.id.lower_heartrate));

        c.pause().stop().destroy();
        idle();
        assertArrayEquals(new byte[]{2, 0}, sent(0x2A).get(1));
    }

    @Test
    public void allDayTemperatureSwitchAndIntervalGoToTheBandAndSettings() {
        Settings.bracelet().putInt("key_alldaytemp_duration", 60);
        connect();
        AlldayHeartActivity a = Robolectric.buildActivity(AlldayHeartActivity.class,
                new Intent(app, AlldayHeartActivity.class).putExtra("AllDayDetectType", 3)).setup().get();
        assertEquals("60 min", text(a, R.id.time_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mask_v).getVisibility());

        a.findViewById(R.id.heart_rl).performClick();
        idle();
        assertArrayEquals(new byte[]{1, 60}, sent(0x1B).get(0));
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_alldaytemp_switch", -1));
        assertEquals(View.GONE, a.findViewById(R.id.mask_v).getVisibility());

        a.findViewById(R.id.heart_time_rl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        LoopView wheel = d.findViewById(R.id.loopView);
        assertEquals("the stored interval is preselected", 1, wheel.getSelectedItem());
        wheel.setCurrentPosition(0);
        d.findViewById(R.id.dialog_ok_btn).performClick();
        idle();
        assertArrayEquals(new byte[]{1, 30}, sent(0x1B).get(1));
        assertEquals(30, Settings.bracelet().getInt("key_alldaytemp_duration", -1));
        assertEquals("30 min", text(a, R.id.time_tv));
    }

    /** A night as the home tab stores it: segments (mode, start, end minute) in its detail. */
    private static void night(String date, int... seg) {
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
        ri.setSleepDuration(minutes[1] + minutes[2]);
        ri.setStartTime(seg[1]);
        ri.setEndTime(seg[seg.length - 1]);
        ri.setDetail(new Gson().toJson(list));
        ri.save();
    }

    private static String hm(Activity a, int hourId, int minuteId) {
        return text(a, hourId).trim() + ":" + text(a, minuteId).trim();
    }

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

        SleepActivity a = Robolectric.buildActivity(SleepActivity.class).setup().get();
        assertEquals("Last night", text(a, R.id.date_tv));
        assertEquals("07:30", hm(a, R.id.total_hour_tv, R.id.total_minute_tv));
        assertEquals("03:20", hm(a, R.id.deep_hour_tv, R.id.deep_minute_tv));
        assertEquals("00:30", hm(a, R.id.wake_hour_tv, R.id.wake_minute_tv));
        assertEquals("23:00", text(a, R.id.start_time_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.late_sleep_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lack_sleep_ll).getVisibility());

        // touching the bar's first segment names its time span
        View bar = a.findViewById(R.id.sleep_progress);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 10, 0));
        assertEquals("23:00~01:00", text(a, R.id.sleep_time_tv));

        // the date row of yesterday opens its detail
        ListView list = a.findViewById(R.id.mListview);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SleepActivity.SleepListItem item = (SleepActivity.SleepListItem) list.getAdapter().getItem(i);
            if (!item.isHead && yesterday.equals(item.date)) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(SleepDetailActivity.class.getName(), detail.getComponent().getClassName());
        SleepDetailActivity d = Robolectric.buildActivity(SleepDetailActivity.class, detail).setup().get();
        assertEquals("6:0", hm(d, R.id.total_hour_tv, R.id.total_minute_tv));
        assertEquals(View.GONE, d.findViewById(R.id.late_sleep_ll).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.lack_sleep_ll).getVisibility());

        // the chart menu opens the ranking, today's bar selected
        a.findViewById(R.id.menu_iv).performClick();
        Intent ranking = shadowOf(a).getNextStartedActivity();
        SleepRankingActivity r = Robolectric.buildActivity(SleepRankingActivity.class, ranking).setup().get();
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
        Calendar monday = DateUtils.getCurWeekFirstDay();
        night(day(monday, 0), 1, 1380, 420);      // 8 h, this week
        night(day(monday, -1), 1, 1380, 300);     // 6 h, the Sunday before: last week
        String old = day(monday, -10);
        night(old, 1, 1380, 240);                 // 5 h, alone in its week

        SleepRankingActivity r = Robolectric.buildActivity(SleepRankingActivity.class).setup().get();
        ((RadioGroup) r.findViewById(R.id.radio_group)).check(R.id.week_rbn);
        idle();
        assertEquals("This week", text(r, R.id.title_tv));
        assertEquals("08H00m", value(r, R.id.item_view1));
        RecyclerView chart = r.findViewById(R.id.chart);
        for (int i = 0; i < chart.getChildCount(); i++) {
            View bar = chart.getChildAt(i);
            if ("Last week".equals(((TextView) bar.findViewById(R.id.date_tv)).getText().toString())) bar.performClick();
        }
        assertEquals("06H00m", value(r, R.id.item_view1));

        SleepActivity a = Robolectric.buildActivity(SleepActivity.class).setup().get();
        ListView list = a.findViewById(R.id.mListview);
        View head = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        String dm = old.substring(8) + "/" + old.substring(5, 7);
        assertEquals(dm + "-" + dm, ((TextView) head.findViewById(R.id.week_tv)).getText().toString());
    }
}
