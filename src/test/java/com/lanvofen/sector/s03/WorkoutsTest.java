/*
 * Robolectric tests that drive the workout features end to end: the map tab, a workout on the
 * phone fed by a simulated step counter and GPS fixes, a workout started and stopped by FakeBand
 * frames, the StepManager pedometer on three kinds of step sensor, a record whose track is
 * malformed, and the history list. The helpers fix and home set up the world the screens read: fix
 * hands the shadow LocationManager a position and runs the main looper, and home saves the band's
 * MAC, installs the band and waits until the app has bonded. The band only delivers frames once
 * the app has turned notifications on, so the band test calls home() before any band.send. sent
 * decodes the app's writes back into the data of each frame with a given command.
 */
package com.lanvofen.sector.s03;

import static com.lanvofen.sector.s03.BandTest.await;
import static com.lanvofen.sector.s03.BandTest.idle;
import static com.lanvofen.sector.s03.BandTest.join;
import static com.lanvofen.sector.s03.BandTest.le;
import static com.lanvofen.sector.s03.BandTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.standin.FakeMaps;
import com.google.android.gms.standin.ShadowSupportMapFragment;
import com.lanvano.health.android.activity.BandRig;
import com.lanvano.health.android.activity.MapSettingActivity;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.activity.SportDetailActivity;
import com.lanvano.health.android.activity.SportsHistoryActivity;
import com.lanvano.health.android.activity.SportsRecorderActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SportsOverDataItem;
import com.lanvano.health.android.database.SportsResultItem;
import com.lanvano.health.android.entity.SportBean;
import com.lanvano.health.android.manager.StepManager;
import com.lanvofen.sector.s03.fragment.WorkOutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The workout jobs from the map tab to the history, with the band stand-in, location fixes and sensor steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class WorkoutsTest {
    private Application app;
    /**
     * A new FakeBand per test, since JUnit makes a fresh instance per test; its address is the MAC
     * that home() saves as the last connected band.
     */
    private final FakeBand band = new FakeBand(BandRig.MAC, "SECTOR S-03");
    /**
     * Set only by home(); it stays null in tests that never open the home screen, which is why
     * tearDown checks it.
     */
    private ActivityController<HomeActivity> homeScreen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the screens that ask for location find it
        // allowed from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Stamps the fix with the current time, passes it to the shadow LocationManager for its
     * listeners, then idles the main looper so callbacks posted from the delivery run before the
     * caller asserts.
     */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** HomeActivity with the band saved: it connects and binds (firmware 0107). */
    private HomeActivity home() throws InterruptedException {
        // The home screen reconnects to the MAC stored under this key, which is what makes it
        // reach the fake band.
        Settings.bracelet().putString("key_latst_connected_mac", BandRig.MAC);
        band.install(app);
        BandTest.acceptsBind(band);
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        // Connection and bind go through callbacks posted to the main looper, so setup() returns
        // before the bond exists and the test must wait for it.
        await(() -> BraceletManager.getManager().isBonded());
        return homeScreen.get();
    }

    /** Its tabs leave EventBus, which outlives the test. */
    @After
    public void tearDown() {
        // Destroying the home screen lets its tabs unregister from EventBus, which would otherwise
        // keep them past this test.
        if (homeScreen != null) homeScreen.pause().stop().destroy();
    }

    /**
     * The shadow of a SupportMapFragment keeps a recorder of the calls made on its map; args(name)
     * gives the argument of each call to that method, in order.
     */
    private static FakeMaps.Recorder map(Fragment f) {
        return ((ShadowSupportMapFragment) Shadow.extract(f)).recorder();
    }

    /**
     * layout 0 searches root directly; otherwise the included layout is found first, because
     * several of them reuse the id tv_sportValue, e.g. text(panel, R.id.layout_steps,
     * R.id.tv_sportValue) reads the steps value only.
     */
    private static String text(View root, int layout, int id) {
        return ((TextView) (layout == 0 ? root : root.findViewById(layout)).findViewById(id)).getText().toString();
    }

    @Test
    public void theWorkoutTabShowsThePhonesPositionAndOpensItsScreens() throws Exception {
        // The fix comes before the home screen exists, so the tab's marker and camera can only
        // take the position the shadow kept from it.
        fix(22.54, 114.05);
        HomeActivity home = home();
        BandTest.showTab(home, 1);
        WorkOutFragment tab = null;
        // Keeps the last WorkOutFragment found among the home screen's fragments; the test then
        // assumes there is one.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof WorkOutFragment) tab = (WorkOutFragment) f;

        FakeMaps.Recorder map = map(tab.getChildFragmentManager().findFragmentById(R.id.map));
        List<Object> markers = map.args("addMarker");
        // Only the newest addMarker call is checked, the marker for the current position.
        assertEquals(new LatLng(22.54, 114.05), ((MarkerOptions) markers.get(markers.size() - 1)).getPosition());
        assertEquals(new LatLng(22.54, 114.05), map.camera.target);
        assertEquals(18f, map.camera.zoom, 0f);

        tab.getView().findViewById(R.id.iv_map_setting).performClick();
        started(home, MapSettingActivity.class);
        tab.getView().findViewById(R.id.iv_map_sport).performClick();
        started(home, SportActivity.class);
        tab.getView().findViewById(R.id.iv_map_go).performClick();
        // The go button opens a confirmation dialog; only its OK button starts the run screen,
        // with RUNNING and not yet ready.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        SportBean run = (SportBean) started(home, SportDetailActivity.class).getSerializableExtra("SportBean");
        assertEquals(SportsMode.RUNNING, run.mode);
        assertFalse(run.isReady);
    }

    /** The workout's clock ticks each second (its sends to the band take time of their own). */
    private static void runUntil(Activity screen, String duration) {
        // Advances the main looper one second at a time and stops as soon as the shown duration
        // equals the wanted text; a duration the screen never shows keeps it looping.
        View d = screen.findViewById(R.id.layout_duration);
        while (!text(d, 0, R.id.tv_sportValue).equals(duration)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aWorkoutOnThePhoneCountsStepsTracksThePositionAndOpensItsRecord() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With a step counter present the pedometer listens to it, so each event below carries a
        // running total.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        SportBean bean = new SportBean();
        bean.name = "Run";
        bean.icon = R.mipmap.ic_sport_run2;
        bean.mode = SportsMode.RUNNING;
        bean.isReady = true;
        ActivityController<SportDetailActivity> c = Robolectric.buildActivity(SportDetailActivity.class,
                new Intent(app, SportDetailActivity.class).putExtra("SportBean", bean)).setup();
        SportDetailActivity screen = c.get();
        // The same instance the screen registered, which lets the await check its own listener on
        // the counter.
        StepManager pedometer = StepManager.getInstance(screen);
        await(() -> shadowOf(sensors).hasListener(pedometer, counter));
        Thread.sleep(100);   // the pedometer's set-up thread ends
        // The one-element arrays let the lambda read the current total each time it runs, after
        // the test has changed total[0].
        Runnable[] steps = new Runnable[1];
        int[] total = {1000};
        steps[0] = () -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[]{total[0]}).setTimestamp(1L).build());
            idle();
        };
        steps[0].run();   // the counter's first reading is its baseline

        // the track: location is asked for on the 5th second, once
        runUntil(screen, "00:00:05");
        fix(22.5400, 114.0500);
        fix(22.5490, 114.0500);
        assertEquals(2, App.latLonList.size());

        // a pause stops the count: steps walked meanwhile are not added
        screen.findViewById(R.id.btn_pause).performClick();
        // 1500 arrives while paused; the later count is 3500 − 1500 = 2000, so the 500 steps from
        // 1000 to 1500 are dropped and not only held back.
        total[0] = 1500;
        steps[0].run();
        screen.findViewById(R.id.btn_continue).performClick();
        runUntil(screen, "00:10:00");
        total[0] = 3500;
        steps[0].run();
        View panel = screen.findViewById(R.id.rl_items);
        assertEquals("2000", text(panel, R.id.layout_steps, R.id.tv_sportValue));
        // One GPS listener after pause and continue: resuming does not request a second stream of
        // updates.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // a long press past the first minute ends it: the record is saved and opened
        screen.findViewById(R.id.btn_stop).performLongClick();
        // The long press ends the workout because it has run ten minutes, past the first minute.
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
        // Destroying the screen removes its GPS listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        SportsResultItem row = DataSupport.findAll(SportsResultItem.class).get(0);
        // 600 000 ms is the ten minutes of the clock, so the paused span is not counted in the
        // saved times.
        assertEquals(600_000L, row.getEndTime() - row.getStartTime());
        assertEquals(2000, row.getStepNum());

        ActivityController<SportsRecorderActivity> rc = Robolectric.buildActivity(SportsRecorderActivity.class,
                started(screen, SportsRecorderActivity.class)).setup();
        idle();
        View record = rc.get().getWindow().getDecorView();
        // 2000 steps of a 180 cm runner: 1.4868 km, 70 kcal a km, 600 s / 1.4868 km = 6'43'' a km
        assertEquals("104", text(record, 0, R.id.tv_sportValue));
        assertEquals("1.49", text(record, R.id.layout_distance, R.id.tv_sportValue));
        assertEquals("6'43''", text(record, R.id.layout_average_pace, R.id.tv_sportValue));
        // 1.4868 km in 600 s is 1.4868 / (600 / 3600) = 8.92 km/h.
        assertEquals("8.92", text(record, R.id.layout_speed, R.id.tv_sportValue));
        assertEquals("00:10:00", text(record, R.id.layout_duration, R.id.tv_sportValue));
        assertEquals("2000", text(record, R.id.layout_steps, R.id.tv_sportValue));
        FakeMaps.Recorder map = map(rc.get().getSupportFragmentManager().findFragmentById(R.id.map));
        // The first polyline's second point is the second fix; the camera sits on the first.
        List<LatLng> track = ((PolylineOptions) map.args("addPolyline").get(0)).getPoints();
        assertEquals(new LatLng(22.5490, 114.0500), track.get(1));
        assertEquals(2, map.args("addMarker").size());
        assertEquals(new LatLng(22.5400, 114.0500), map.camera.target);
    }

    @Test
    public void theBandDrivesTheWorkoutAndItsResultIsSavedShownAndRefreshesTheSports() throws Exception {
        // opened before the band binds: the first eight sports
        SportActivity sports = Robolectric.buildActivity(SportActivity.class).setup().get();
        RecyclerView sportList = sports.findViewById(R.id.recyclerview);
        assertEquals(8, sportList.getAdapter().getItemCount());
        HomeActivity home = home();
        // Drops the writes made during connect and bind, so sent(0x17) below only sees the
        // workout's state frames.
        band.written.clear();

        // the band starts a run: the workout screen opens ready
        band.send(FakeBand.frame(0x17, 0, 2, 0));
        idle();
        Intent intent = started(home, SportDetailActivity.class);
        assertTrue(((SportBean) intent.getSerializableExtra("SportBean")).isReady);
        SportDetailActivity screen = Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
        idle();
        screen.findViewById(R.id.btn_pause).performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_btns).getVisibility());
        // the band goes on: the screen shows the running buttons again
        band.send(FakeBand.frame(0x17, 0, 2, 0));
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_pause).getVisibility());
        // The app answers the band's start with {2, 0} and the pause click with {2, 1}, in that
        // order.
        List<byte[]> states = sent(0x17);
        assertArrayEquals(new byte[]{2, 0}, states.get(0));
        assertArrayEquals(new byte[]{2, 1}, states.get(1));

        // the band stops: the screen closes and the results are asked for
        band.send(FakeBand.frame(0x17, 0, 2, 2));
        idle();
        assertTrue(screen.isFinishing());
        // On the stop the app writes command 0x2D with the single data byte 7 and closes the
        // screen.
        assertArrayEquals(new byte[]{7}, sent(0x2D).get(0));

        // its result: 1800 s, 3000 steps, 2500 m, 180500 cal, pace 432 s
        int start = (int) (System.currentTimeMillis() / 1000) - 1800;
        // Fields follow the comment above; the last two bytes 150 and 128 end the frame, and 128
        // is the heart rate the record later shows.
        band.send(FakeBand.frame(0x2E, 0, join(le(start, 4), new int[]{1, 2}, le(start + 1800, 4), le(1800, 4), le(3000, 4),
                le(2500, 4), le(180500, 4), le(1800, 4), le(833, 2), le(432, 2), le(160, 2), le(83, 2), new int[]{150, 128})));
        idle();
        SportsResultItem row = DataSupport.findAll(SportsResultItem.class).get(0);
        assertEquals(2500, row.getDistance());
        SportsOverDataItem summary = DataSupport.findAll(SportsOverDataItem.class).get(0);
        assertEquals(2, summary.getSportType());
        assertEquals(3000, summary.getStepNumber());
        // Saving the result refreshes the sports list opened earlier: 8 items become 12.
        assertEquals(12, sportList.getAdapter().getItemCount());

        SportsRecorderActivity record = Robolectric.buildActivity(SportsRecorderActivity.class,
                started(home, SportsRecorderActivity.class)).setup().get();
        View v = record.getWindow().getDecorView();
        // 180 500 cal is 180.5 kcal, shown as 180; 432 s of pace is 7 min 12 s, shown as 7'12'';
        // 2500 m is 2.50 km.
        assertEquals("180", text(v, 0, R.id.tv_sportValue));
        assertEquals("2.50", text(v, R.id.layout_distance, R.id.tv_sportValue));
        assertEquals("7'12''", text(v, R.id.layout_average_pace, R.id.tv_sportValue));
        assertEquals("128", text(v, R.id.layout_heartrate, R.id.tv_sportValue));
        // the home tab's last-sport card shows it and opens the history
        assertEquals("2.50", ((TextView) home.findViewById(R.id.tv_sport_distance)).getText().toString());
        home.findViewById(R.id.ll_sport).performClick();
        started(home, SportsHistoryActivity.class);
    }

    /** One step to the accelerometer pedometer: a peak above its threshold, past its shortest gap. */
    private static void peak(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
        // Both the wall clock and the main looper move 260 ms before each peak, so consecutive
        // peaks are at least that far apart on either clock.
        Thread.sleep(260);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
        // 15 rises above the threshold and 9.8 falls back, which completes one peak.
        for (float g : new float[]{15f, 9.8f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, g}).build());
        }
    }

    @Test
    public void thePedometerCountsOnlyWhileRunningAndEachWorkoutFromItsOwnStart() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        StepManager pedometer = StepManager.getInstance(app);
        int[] shown = new int[1];
        // Keeps only the latest count the pedometer reports.
        pedometer.setOnStepChangeListener(step -> shown[0] = step);

        // a phone with neither step sensor: the accelerometer, a step a peak
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Only the accelerometer is present here, so the pedometer counts peaks.
        pedometer.startStepDetector();
        await(() -> !shadowOf(sensors).getListeners().isEmpty());
        Thread.sleep(100);
        peak(sensors, accelerometer);
        peak(sensors, accelerometer);
        pedometer.pauseStep();
        peak(sensors, accelerometer);
        pedometer.startStep();
        peak(sensors, accelerometer);
        // Four peaks, one of them while paused: 3.
        assertEquals(3, shown[0]);
        pedometer.stopStep();
        peak(sensors, accelerometer);
        // After stopStep the reported count is 0, and the later peak does not raise it.
        assertEquals(0, shown[0]);
        pedometer.unregisterListener();
        // Unregistering removes every listener, so the next part starts with the pedometer
        // listening to nothing.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // a phone with a step detector only: one event a step
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        pedometer.startStepDetector();
        // The accelerometer is still added, yet the pedometer listens to the detector.
        await(() -> shadowOf(sensors).hasListener(pedometer, detector));
        Thread.sleep(100);
        float[] one = {1f};
        for (int i = 0; i < 3; i++) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, one).build());
        pedometer.pauseStep();
        for (int i = 0; i < 2; i++) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, one).build());
        // Three events while running, two while paused: 3.
        assertEquals(3, shown[0]);
        pedometer.stopStep();
        pedometer.unregisterListener();

        // with a step counter: the steps walked between two workouts go to neither
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // 150 − 100 = 50 and 420 − 400 = 20: the 250 steps from 150 to 400 go to neither session,
        // because each session's first reading is its own baseline.
        for (int[] session : new int[][]{{100, 150}, {400, 420}}) {
            pedometer.startStepDetector();
            await(() -> shadowOf(sensors).hasListener(pedometer, counter));
            Thread.sleep(100);
            for (int total : session) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
            assertEquals(session[1] - session[0], shown[0]);
            pedometer.stopStep();
            pedometer.unregisterListener();
        }
    }

    private List<byte[]> sent(int cmd) {
        List<byte[]> out = new java.util.ArrayList<>();
        // In a frame, byte 3 is the command and the data starts after the 6-byte header; each data
        // part is copied into its own array.
        for (byte[] f : band.frames()) if ((f[3] & 0xff) == cmd) out.add(java.util.Arrays.copyOfRange(f, 6, f.length));
        return out;
    }

    /**
     * The day and hour are set, minutes zeroed; seconds and milliseconds keep the current time's
     * values.
     */
    private static long at(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void aRecordWhosePointLacksALongitudeOpensWithoutItsRoute() {
        SportsReult run = new SportsReult();
        run.setSportsState(SportsMode.RUNNING);
        run.setLatlon("[{\"lat\":22.54,\"lon\":114.05},{\"lat\":22.55}]");
        SportsRecorderActivity record = Robolectric.buildActivity(SportsRecorderActivity.class,
                new Intent(app, SportsRecorderActivity.class).putExtra("SportsResult", run)).setup().get();
        idle();
        assertTrue(map(record.getSupportFragmentManager().findFragmentById(R.id.map)).args("addPolyline").isEmpty());
    }

    @Test
    public void theHistoryGroupsTheWorkoutsByDayAndARowOpensItsRecord() {
        // Two workouts yesterday at 10:00 and 11:00, one three days ago, one eight days ago.
        long[] starts = {at(1, 10), at(1, 11), at(3, 10), at(8, 10)};
        for (long start : starts) {
            SportsResultItem item = new SportsResultItem();
            item.setSn("");
            item.setStartTime(start);
            item.setEndTime(start + 1_800_000L);
            item.setMode(SportsMode.WALK.ordinal());
            // Each row gets a calorie value from its own start time.
            item.setCalorie((int) (start % 100_000));
            item.save();
        }
        SportsHistoryActivity history = Robolectric.buildActivity(SportsHistoryActivity.class).setup().get();
        idle();
        RecyclerView list = history.findViewById(R.id.sporthistory_list);
        // yesterday's header, 11:00, 10:00, the header of three days ago, 10:00; not the one of 8 days ago
        assertEquals(5, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates its view holders; before that
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Position 3 is the header of three days ago: the date shows and the row part is hidden.
        View header = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, header.findViewById(R.id.date).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.rl_item).getVisibility());

        // Position 2 is yesterday's 10:00 row, below 11:00, so the newest workout of a day comes
        // first; it is starts[0].
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_item).performClick();
        Intent open = started(history, SportsRecorderActivity.class);
        assertEquals(starts[0], ((com.android.mltcode.blecorelib.bean.SportsReult) open.getSerializableExtra("SportsResult")).getStartTime());
    }
}
