/*
 * End-to-end tests that start from HomeActivity and drive the app against a FakeBand installed on
 * the application. The FakeBand records every frame the app writes and replies to chosen command
 * ids with scripted frames. setUp installs the band, scripts its bind reply and grants location
 * permissions. pair walks the device tab into BindDeviceActivity, delivers a scan result through
 * the screen's PendingIntent and picks the band. The tests check saved settings, command order,
 * the text on the home and device tabs, stored rows, unbinding, and reconnection after Bluetooth
 * toggles and after a background scan. day, le and join assemble frame payloads as int arrays for
 * FakeBand.frame.
 */
package com.lanvofen.sector.s03;

import static com.android.mltcode.blecorelib.FakeBand.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvano.health.android.activity.BindDeviceActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.service.ScanBleService;
import com.lanvofen.sector.s03.fragment.DeviceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

/** The band's main path from HomeActivity, with the band stand-in and the vendor server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class BandTest {
    private static final String MAC = "C0:FF:EE:00:03:01";
    private Application app;
    private FakeBand band;
    private ActivityController<HomeActivity> controller;

    /**
     * Runs every task currently due on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so posted callbacks run.
     * Passing the deadline fails with "timed out".
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The command ids of the frames the app wrote. */
    private List<Integer> commands() {
        List<Integer> out = new ArrayList<>();
        // The command id is the byte at offset 3, read unsigned.
        for (byte[] f : band.frames()) out.add(f[3] & 0xff);
        return out;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        band = new FakeBand(MAC, "SECTOR S-03");
        // The band must be installed before any activity starts, so the app's Bluetooth calls
        // reach it.
        band.install(app);
        acceptsBind(band);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The band accepts the bind: result 0, protocol, firmware 0107-1.2.3, feature bits (bit 5: weather), UI version. */
    static void acceptsBind(FakeBand band) {
        // Each character of the string becomes one int of the payload. \10 is 8 and \40 is 32 = 1
        // << 5, which sets bit 5 of the first feature byte.
        band.answer(0x60, frame(0x61, 0x80, ("\0" + "2.2" + "0107-1.2.3" + "\0\10\40\0\0\0" + "1.0.4").chars().toArray()));
    }

    private HomeActivity start() {
        // setup() creates, starts and resumes the activity. The idle lets work it posted run.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Only a test that started the activity has a controller to tear down.
        if (controller != null) controller.pause().stop().destroy();
    }

    static void showTab(HomeActivity home, int index) {
        BottomNavigationView tabs = home.findViewById(R.id.homeTabLayout);
        // Selects the tab by the item id of its menu position. Index 3 is the tab where the tests
        // find the DeviceFragment.
        tabs.setSelectedItemId(tabs.getMenu().getItem(index).getItemId());
        idle();
    }

    static Intent started(Activity from, Class<?> cls) {
        Intent intent;
        // Drains the started-activity queue until a matching class appears. Non-matching intents
        // are consumed on the way.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The next service of this class that the app started (others started meanwhile are passed over). */
    static Intent startedService(Context app, Class<?> cls) {
        Intent intent;
        // Unlike started, this assumes every started service intent has a component.
        while ((intent = shadowOf((Application) app).getNextStartedService()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** From the device tab with no band saved: the pairing screen, its scan, the band chosen, bound. */
    private HomeActivity pair() throws Exception {
        HomeActivity home = start();
        // a user who logged in before, the app signed in with the server
        UserBean.getInstance().sn = "1001";
        await(() -> !App.getUserManager().onGatUserAccessKey().isEmpty());
        showTab(home, 3);
        home.findViewById(R.id.ll_device).performClick();
        // The pairing screen is built from the exact intent the home screen started.
        BindDeviceActivity screen = Robolectric.buildActivity(BindDeviceActivity.class, started(home, BindDeviceActivity.class))
                .setup().get();
        // the system hands the scan's result to the PendingIntent the screen gave
        PendingIntent scan = scanner().getActiveScans().get(0).pendingIntent();
        // The result list goes under EXTRA_LIST_SCAN_RESULT, with the band seen at -60 RSSI.
        scan.send(app, 0, new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                new ArrayList<ScanResult>(Collections.singletonList(band.scanResult(-60)))));
        idle();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The SN stored for the MAC shows the bind went through, after which the pairing screen
        // finishes itself.
        await(() -> !UserBean.getInstance().getBandDeviceSN(MAC).isEmpty());
        assertTrue(screen.isFinishing());
        return home;
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The device tab's view (its battery_tv is not the home tab's). */
    static View deviceTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) return f.getView();
        }
        throw new AssertionError("no device tab");
    }

    @Test
    @Config(qualifiers = "b+sr+Cyrl")
    public void pairingSavesTheBandAndBindsItOnTheServer() throws Exception {
        HomeActivity home = pair();

        assertEquals(MAC, Settings.bracelet().getString("key_latst_connected_mac", ""));
        assertEquals("SECTOR S-03", Settings.bracelet().getString("key_latst_connected_name", ""));
        // after the bind (0x60): message switches, step target, person, full sync, language
        assertEquals(Arrays.asList(0x60, 0x40, 0x01, 0x00, 0x20, 0x16), commands().subList(0, 6));
        // the phone's Serbian in Cyrillic is the band's Cyrillic
        assertEquals(LanguageMode.CYRL.ordinal(), band.frames().get(5)[6]);
        assertEquals(View.GONE, home.findViewById(R.id.mask_v).getVisibility());
        assertEquals(app.getString(R.string.connected), text(home, R.id.connect_status_tv));
        assertEquals(app.getString(R.string.connected), text(home, R.id.tv_connect_state));
    }

    /**
     * The header is year − 2000, the 1-based month and the day of the month, followed by the
     * items.
     */
    private static int[] day(Calendar c, int... items) {
        int[] out = new int[3 + items.length];
        out[0] = c.get(Calendar.YEAR) - 2000;
        out[1] = c.get(Calendar.MONTH) + 1;
        out[2] = c.get(Calendar.DAY_OF_MONTH);
        System.arraycopy(items, 0, out, 3, items.length);
        return out;
    }

    /**
     * Splits a value into little-endian bytes. For example, le(3250, 2) gives {0xB2, 0x0C}, since
     * 3250 = 12 × 256 + 178.
     */
    static int[] le(int value, int bytes) {
        int[] out = new int[bytes];
        for (int i = 0; i < bytes; i++) out[i] = (value >> (8 * i)) & 0xff;
        return out;
    }

    /**
     * Concatenates the arrays in argument order into one array of their total length.
     */
    static int[] join(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] out = new int[n];
        n = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, out, n, p.length);
            n += p.length;
        }
        return out;
    }

    /** A day's frames at 00:00: steps, sleep (deep until 01:00, light until `awake`), heart rate, pressure, oxygen. */
    static byte[][] dayFrames(Calendar c, int steps, int awake, int heart, int low, int high, int oxygen) {
        // The step frame carries steps, steps × 7 / 10 and steps × 40. 3250 steps gives 130000,
        // which the home screen shows as "130kcal". An awake value of 180 shows as 3 hours 0
        // minutes of sleep, and 120 as 2 hours.
        return new byte[][]{
                frame(0x22, 0, day(c, join(new int[]{1, 0, 0, 0}, le(30, 2), le(steps, 4), le(steps * 7 / 10, 4), le(steps * 40, 4)))),
                frame(0x23, 0, day(c, 3, 0, 0, 2, 60, 0, 1, awake, 0, 0)),
                frame(0x24, 0, day(c, 1, 0, 0, heart)),
                frame(0x25, 0, day(c, 1, 0, 0, low, high)),
                frame(0x26, 0, day(c, 1, 0, 0, oxygen))};
    }

    @Test
    public void aSyncEndsAsTheDaysCardsAndTheArrowsShowAnotherDay() throws Exception {
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        Settings.bracelet().putString("key_latst_connected_name", "SECTOR S-03");
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        List<byte[]> frames = new ArrayList<>(Arrays.asList(dayFrames(yesterday, 8000, 120, 65, 75, 115, 98)));
        frames.addAll(Arrays.asList(dayFrames(today, 3250, 180, 72, 80, 120, 97)));
        // The sync command 0x20 is answered with yesterday's five frames, then today's.
        band.answer(0x20, frames.toArray(new byte[0][]));

        HomeActivity home = start();
        // Waits on the blood pressure text; the other fields are then checked without waiting.
        await(() -> text(home, R.id.tv_bp_value).equals("80/120"));
        assertEquals("3250", text(home, R.id.step_tv));
        assertEquals("130kcal", text(home, R.id.calorie_tv));
        assertEquals("72", text(home, R.id.tv_hr_value));
        assertEquals("3", text(home, R.id.tv_sleep_value_hour));
        assertEquals("0", text(home, R.id.tv_sleep_value_min));
        // Each day stores one oxygen row, with value 98 for yesterday and 97 for today.
        assertEquals(2, DataSupport.where("value=?", "97").find(BloodORowItem.class).size()
                + DataSupport.where("value=?", "98").find(BloodORowItem.class).size());
        // each day's five records wait as upload rows
        assertEquals(10, DataSupport.findAll(ProtocolModelItem.class).size());

        // The previous-day arrow switches every card to yesterday's values and relabels the date.
        home.findViewById(R.id.iv_time_pre).performClick();
        assertEquals("8000", text(home, R.id.step_tv));
        assertEquals("65", text(home, R.id.tv_hr_value));
        assertEquals("75/115", text(home, R.id.tv_bp_value));
        assertEquals("2", text(home, R.id.tv_sleep_value_hour));
        assertEquals(app.getString(R.string.yesterday), text(home, R.id.tv_step_time2));
        home.findViewById(R.id.iv_time_next).performClick();
        assertEquals("3250", text(home, R.id.step_tv));
    }

    @Test
    public void unbindReachesTheBandAndTheServer() throws Exception {
        HomeActivity home = pair();
        // The band acknowledges the unbind command 0x62 with a 0xFF frame carrying 0x62 and a 0
        // result.
        band.answer(0x62, frame(0xFF, 0, 0x62, 0));
        home.findViewById(R.id.unbind_rl).performClick();
        // Unbinding waits for the OK button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> UserBean.getInstance().deviceList.isEmpty());

        assertTrue(commands().contains(0x62));
        assertFalse(band.isConnected());
        // The "x" default tells a key cleared to "" apart from a missing key.
        assertEquals("", Settings.bracelet().getString("key_latst_connected_mac", "x"));
        assertEquals(app.getString(R.string.click_bind_device), text(home, R.id.connect_status_tv));
    }

    @Test
    public void theSavedBandIsConnectedAgainAndShowsItsBattery() throws Exception {
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        // The battery query 0x29 is answered with a 0x27 frame giving 76.
        band.answer(0x29, frame(0x27, 0, 0, 76));
        HomeActivity home = start();
        showTab(home, 3);
        // The saved band is already connected when start returns, with no wait needed.
        assertTrue(BraceletManager.getManager().isConnected());
        await(() -> ((TextView) deviceTab(home).findViewById(R.id.battery_tv)).getText().toString().equals("76%"));

        // Bluetooth off drops the band; on again connects it
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter state and the STATE_CHANGED broadcast are both set. The app reacts to the
        // broadcast, and the state keeps later adapter checks consistent.
        shadowOf(adapter).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertFalse(BraceletManager.getManager().isConnected());
        assertEquals(app.getString(R.string.disconnected), text(home, R.id.tv_connect_state));
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertTrue(BraceletManager.getManager().isConnected());
        assertEquals(app.getString(R.string.connected), text(home, R.id.tv_connect_state));

        // the background scan: the band it finds is connected by ScanBleService
        BraceletManager.getManager().disconnect();
        idle();
        PendingIntent scan = scanner().getActiveScans().get(0).pendingIntent();
        scan.send(app, 0, new Intent().putExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                new ArrayList<ScanResult>(Collections.singletonList(band.scanResult(-70)))));
        // Robolectric does not run started services. The intent the scan handling started is used
        // to create ScanBleService and deliver onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(ScanBleService.class, startedService(app, ScanBleService.class)).create().startCommand(0, 1);
        idle();
        assertTrue(BraceletManager.getManager().isConnected());
    }
}
