/*
 * Drives the device tab and the screens its rows open against a scripted band, with a new
 * DeviceTab built by setUp for each test, and checks both what the screens show and the frames the
 * app writes. A test primes a reply with band.answer before opening the screen that asks for it,
 * pushes frames from the band with rig.send, and reads written payloads (a frame's bytes after its
 * six-byte head) with rig.last or rig.sent. Work posted to the main looper runs only on idle(),
 * which the helpers and tests call before reading results. The Contacts provider feeds the
 * contacts screen, and tearDown ends the home activity the rig started.
 */
package com.lanvano.health.android.activity;

import static com.android.mltcode.blecorelib.FakeBand.frame;
import static com.lanvano.health.android.activity.BandRig.bytes;
import static com.lanvano.health.android.activity.BandRig.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.adapter.WatchfaceAdapter;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.lanvofen.sector.s03.HostedApp;
import com.lanvofen.sector.s03.R;
import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The band's settings on the device tab and the screens its rows open, against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class DeviceSettingsTest {
    /**
     * A new band and home screen for each test, built by setUp.
     */
    private DeviceTab rig;

    /** The phone's contacts: one phone row each. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, projection and selection and returns the same three rows, keyed by
            // ContactsActivity's own column constants so the screen finds its columns; the numbers
            // hold spaces and a plus sign so the test can check how they are sent.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsActivity.NUM, ContactsActivity.NAME});
            c.addRow(new Object[]{"138 0013 8000", "Bob"});
            c.addRow(new Object[]{"+44 20 7946 0000", "Alice"});
            c.addRow(new Object[]{"555", "Carol"});
            return c;
        }

        /**
         * The remaining operations do nothing; onCreate returns true so the provider counts as
         * loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Saves this band as the last connected one, starts the home activity, switches to the
        // fourth tab, checks the bond and clears the frames written so far, so last and sent see
        // only what the test itself causes.
        rig = new DeviceTab();
    }

    @After
    public void tearDown() {
        // Ends the home activity the rig started; screens opened from it are left as they are
        // unless a test ends them.
        rig.homeScreen.pause().stop().destroy();
    }

    /**
     * Works on the newest AlertDialog, which must have a TimePicker as its whole view; after the
     * positive button it idles so the frame or view change the choice causes is there to assert.
     */
    private static void pickTime(int hour, int minute) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(d).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Presses the OK of the newest dialog built on the app's own layout (dialog_ok_btn), not an
     * AlertDialog button, then lets the resulting writes run.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        idle();
    }

    /**
     * Both helpers read the device tab's view, not the screen opened last.
     */
    private String text(int id) {
        return ((TextView) rig.tab.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) rig.tab.findViewById(id)).isChecked();
    }

    @Test
    public void alarmsWithinTheBandsMaximum() {
        // the band holds seven alarms (06:00..12:00) and a drink reminder: 41 bytes, three notifications
        int[] clocks = new int[1 + 8 * 5];
        // After the leading count each five-byte entry is kind (0 alarm, 1 drink reminder),
        // switch, hour, minute and the weekday bits 0x7f; i = 0..6 gives 06:00 to 12:00 and i = 7
        // a drink entry at 13:00, for 1 + 8 × 5 = 41 bytes.
        clocks[0] = 8;
        for (int i = 0; i < 8; i++) {
            System.arraycopy(new int[]{i < 7 ? 0 : 1, 1, 6 + i, 0, 0x7f}, 0, clocks, 1 + i * 5, 5);
        }
        // Answers the clock screen's 0x03 request; the list shows only the seven alarms, not the
        // drink entry.
        rig.band.answer(0x03, frame(0x03, 0, clocks));
        ClockActivity screen = rig.openRow(R.id.alram_rl, ClockActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getCount());
        rig.band.answer(0x03);

        // add 05:45: the eighth, sent with the rest
        screen.findViewById(R.id.add_btn).performClick();
        // The time picker is followed by a second dialog whose positive button saves the alarm and
        // writes the whole list.
        pickTime(5, 45);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Count 9 is the seven alarms, the new one and the drink entry; the new 05:45 takes the
        // eighth slot at offset 1 + 7 × 5 = 36, ahead of the drink entry, which stays last.
        byte[] sent = rig.last(0x03);
        assertEquals(9, sent[0]);
        assertArrayEquals(bytes(0, 1, 5, 45, 0x7f, 1, 1, 13, 0, 0x7f), Arrays.copyOfRange(sent, 36, 46));
        // a ninth is refused
        screen.findViewById(R.id.add_btn).performClick();
        // With eight alarms listed, a further add only shows the clock_max toast with 8.
        assertEquals(screen.getString(R.string.clock_max, 8), ShadowToast.getTextOfLatestToast());

        // switch the first off, delete the second: the band gets the list without it
        list.getAdapter().getView(0, null, list).findViewById(R.id.clock_switch).performClick();
        // Row 1 is 07:00; after the switch click and this delete the band gets count 8 (seven
        // alarms plus the drink entry), the first entry with switch 0 and 08:00 moved up to
        // second, and the database holds eight clock rows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        sent = rig.last(0x03);
        assertEquals(8, sent[0]);
        assertArrayEquals(bytes(0, 0, 6, 0, 0x7f, 0, 1, 8, 0, 0x7f), Arrays.copyOfRange(sent, 1, 11));
        assertEquals(8, DataSupport.findAll(ClockRowItem.class).size());
    }

    @Test
    public void displayOrderAndTimeStyle() {
        // pages time..blood pressure offered; time, step and heart rate shown in that order
        rig.band.answer(0x0C, frame(0x0C, 0, 0x3F, 0, 3, 1, 2, 5));
        // In the reply, 0x3F marks six offered pages, then 0, the shown count 3 and the shown ids
        // 1, 2, 5 in order; the screen lists all six, the shown ones first in that order.
        DisplaySortActivity pages = rig.openRow(R.id.display_rl, DisplaySortActivity.class);
        ListView list = pages.findViewById(R.id.listview);
        assertEquals(6, list.getAdapter().getCount());
        // heart rate up one, calorie (the fifth) shown
        list.getAdapter().getView(2, null, list).findViewById(R.id.up_iv).performClick();
        // Moving row 2 (id 5) up puts it ahead of id 2, and ticking row 4 appends id 4, so the
        // save sends the same mask and 0, count 4, then 1, 5, 2, 4.
        list.getAdapter().getView(4, null, list).findViewById(R.id.item_cb).performClick();
        pages.findViewById(R.id.save_btn).performClick();
        idle();
        assertArrayEquals(bytes(0x3F, 0, 4, 1, 5, 2, 4), rig.last(0x0C));

        // The style reply 0x05 has bits 0 and 2 set; ticking row 1 adds bit 1, so the save sends
        // 0x05 | 0x02 = 0x07 followed by 0.
        rig.band.answer(0x0D, frame(0x0D, 0, 0x05));
        TimeStyleActivity styles = rig.openRow(R.id.time_rl, TimeStyleActivity.class);
        list = styles.findViewById(R.id.listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_cb).performClick();
        styles.findViewById(R.id.save_btn).performClick();
        idle();
        assertArrayEquals(bytes(0x07, 0), rig.last(0x0D));
    }

    @Test
    public void watchFaces() {
        // Reply layout: total 14 as two little-endian bytes, count 5, then the selected face
        // numbers; number 13 marks adapter position 13 as selected while position 0 is not.
        rig.band.answer(0x19, frame(0x19, 0, 14, 0, 5, 1, 4, 13, 2, 3));
        WatchfaceActivity screen = rig.openRow(R.id.watchface_rl, WatchfaceActivity.class);
        GridView grid = screen.findViewById(R.id.gv);
        WatchfaceAdapter faces = (WatchfaceAdapter) grid.getAdapter();
        assertEquals(14, faces.getCount());
        assertTrue(faces.getItem(13).isSelected && !faces.getItem(0).isSelected);

        // six at most: the seventh is refused
        grid.performItemClick(null, 0, 0);
        // Position 0 makes six selected, so position 5 is the seventh and only raises the limit
        // toast; the sync then sends total, count 6 and the six numbers in ascending order, 0, 1,
        // 2, 3, 4, 13, not in the order reported or picked.
        grid.performItemClick(null, 5, 5);
        assertEquals(screen.getString(R.string.syn_watchface_max, "6"), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.syn_btn).performClick();
        idle();
        assertArrayEquals(bytes(14, 0, 6, 0, 1, 2, 3, 4, 13), rig.last(0x19));

        // with the band gone the sync says so
        BraceletManager.getManager().disconnect();
        // Idling lets the disconnect reach the screen before the sync is tried.
        idle();
        screen.findViewById(R.id.syn_btn).performClick();
        assertEquals(screen.getString(R.string.please_connect_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsWithinTheBandsMaximum() {
        // The provider is registered under the contacts authority and the read permission granted,
        // so the screen loads the three rows; the 0x52 reply gives the band's limit, 2 as a
        // little-endian pair.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        rig.band.answer(0x52, frame(0x52, 0, 2, 0));
        ContactsActivity screen = rig.openRow(R.id.contact_rl, ContactsActivity.class);
        // Opening the screen asks the band once with 0x52 before any contact is sent.
        assertEquals(1, rig.sent(0x52).size());

        // the band takes two: three selected are refused, two are sent one frame each
        screen.findViewById(R.id.all_select_btn).performClick();
        // With all three selected the sync is refused before any 0x50 frame is written.
        screen.findViewById(R.id.syn_btn).performClick();
        assertEquals(screen.getString(R.string.syn_contact_max, "2"), ShadowToast.getTextOfLatestToast());
        assertTrue(rig.sent(0x50).isEmpty());

        ListView list = screen.findViewById(R.id.listview);
        // Position 2 is the provider's third row; the list's first two rows, sent below, are the
        // provider's second and first rows, in that order.
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.syn_btn).performClick();
        idle();
        List<byte[]> sent = rig.sent(0x50);
        assertEquals(2, sent.size());
        // total, index (LE), name, number without spaces; in the order of the list
        assertArrayEquals(concat(bytes(2, 0, 1, 0, 5), "Alice".getBytes(), bytes(13), "+442079460000".getBytes()), sent.get(0));
        assertArrayEquals(concat(bytes(2, 0, 2, 0, 3), "Bob".getBytes(), bytes(11), "13800138000".getBytes()), sent.get(1));

        // with the band gone the sync says so
        BraceletManager.getManager().disconnect();
        idle();
        // The click changes the selection so the sync has contacts to send, and it is then refused
        // for the lost connection.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.syn_btn).performClick();
        assertEquals(screen.getString(R.string.please_connect_device), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Joins the parts in order into one array for comparing a whole contact frame.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    @Test
    public void targetFindLiftBatteryAndFactoryReset() {
        // 80% comes from the 0x29 reply that DeviceTab primed.
        assertEquals("80%", text(R.id.battery_tv));

        rig.tab.findViewById(R.id.target_rl).performClick();
        AlertDialog target = ShadowAlertDialog.getLatestAlertDialog();
        ((LoopView) target.findViewById(R.id.loopView)).setCurrentPosition(7);
        // The wheel's position 7 is an 8000-step goal; the tab shows 8000 and 0x01 carries it as
        // 32-bit little-endian, 0x1F40 = 8000 giving 40 1F 00 00.
        target.findViewById(R.id.dialog_ok_btn).performClick();
        rig.tab.findViewById(R.id.findwatch_rl).performClick();
        rig.tab.findViewById(R.id.handup_rl).performClick();
        // One idle runs the writes of all three taps: 0x80 with 0 for finding the band, which also
        // opens the vibrate dialog, and 0x08 with 3 for the lift switch, which turns it on.
        idle();
        assertEquals("8000", text(R.id.target_tv));
        assertArrayEquals(bytes(0x40, 0x1F, 0, 0), rig.last(0x01));
        assertArrayEquals(bytes(0), rig.last(0x80));
        assertEquals(rig.app.getString(R.string.band_vibrate_10s),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        assertArrayEquals(bytes(3), rig.last(0x08));
        assertTrue(checked(R.id.handup_switch));

        // the band's alarms kept on the phone, then the reset: the band's command, the phone's copy gone
        rig.send(0x03, 1, 0, 1, 7, 0, 0x7f);
        // A 0x03 pushed by the band is stored on the phone as clock rows, one for its single 07:00
        // alarm, so the reset can be seen to clear them.
        assertEquals(1, DataSupport.findAll(ClockRowItem.class).size());
        rig.tab.findViewById(R.id.factory_rl).performClick();
        confirm();
        assertArrayEquals(bytes(0), rig.last(0x09));
        assertTrue(DataSupport.findAll(ClockRowItem.class).isEmpty());
        // Reading with default 5000 passes whether the 8000 goal was removed or set back to 5000.
        assertEquals(5000, Settings.bracelet().getInt("key_target", 5000));
    }

    @Test
    public void longSitAndDoNotDisturbFromTheBandToTheirScreens() {
        // the band's settings: long-sit 10:00-17:00 every 45 min, do-not-disturb 22:00-07:00, both on
        rig.send(0x04, 1, 10, 0, 17, 0, 0x7f, 45, 0);
        // The 0x04 push is switch 1, 10:00 to 17:00, weekday bits 0x7f, then 45 and 0 for the
        // interval; the 0x05 push is switch 1, 22:00 to 07:00.
        rig.send(0x05, 1, 22, 0, 7, 0);
        assertTrue(checked(R.id.longsit_switch) && checked(R.id.notremind_switch));

        // A long click opens the row's screen, which shows what the band pushed.
        rig.tab.findViewById(R.id.longsit_rl).performLongClick();
        LongsitActivity longsit = rig.opened(LongsitActivity.class);
        assertEquals("17:00", ((TextView) longsit.findViewById(R.id.end_time_tv)).getText().toString());
        assertEquals("45min", ((TextView) longsit.findViewById(R.id.duration_time_tv)).getText().toString());

        rig.tab.findViewById(R.id.notremind_rl).performLongClick();
        NotremindActivity quiet = rig.opened(NotremindActivity.class);
        assertEquals("22:00", ((TextView) quiet.findViewById(R.id.start_time_tv)).getText().toString());
        quiet.findViewById(R.id.end_time_rl).performClick();
        pickTime(6, 30);
        // Tapping the row turns do-not-disturb off, so the frame starts with 0 and carries the
        // kept start 22:00 and the new end 06:30.
        quiet.findViewById(R.id.notremind_rl).performClick();
        idle();
        assertArrayEquals(bytes(0, 22, 0, 6, 30), rig.last(0x05));
        // back on the tab, its switch shows what the screen kept
        rig.homeScreen.pause().resume();
        // The resume makes the tab show the stored setting, so its switch follows the screen's
        // change to off.
        assertFalse(checked(R.id.notremind_switch));

        // with the band gone a picked duration is dropped
        BraceletManager.getManager().disconnect();
        // Once disconnected, confirming the duration dialog leaves the shown 45min unchanged.
        idle();
        longsit.findViewById(R.id.duration_time_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals("45min", ((TextView) longsit.findViewById(R.id.duration_time_tv)).getText().toString());
    }

    @Test
    public void drinkWaterReminderAndAlarms() {
        // The drink-water row opens the long-sit screen; it starts at 09:00 here.
        LongsitActivity screen = rig.openRow(R.id.drink_water_rl, LongsitActivity.class);
        assertEquals("09:00", ((TextView) screen.findViewById(R.id.start_time_tv)).getText().toString());
        // The row click turns the reminder on before the start is changed, so the frame after the
        // pick has switch 1 in the long-sit layout, with 18:00 end, all days and 60 minutes.
        screen.findViewById(R.id.longsit_rl).performClick();
        screen.findViewById(R.id.start_time_rl).performClick();
        pickTime(8, 30);
        // 0x1D: on, 08:30-18:00, every day, every 60 minutes
        assertArrayEquals(bytes(1, 8, 30, 18, 0, 0x7f, 60, 0), rig.last(0x1D));
        assertEquals(SwithMode.ON, ((Longsit) Settings.bracelet().getObject("key_drinkwater")).getMode());

        // the drink switch: the band's alarm kept, its old drink reminder replaced by the eight
        rig.send(0x03, 2, 0, 1, 7, 0, 0x7f, 1, 1, 10, 0, 0x7f);
        // The band pushed one alarm and a drink entry at 10:00; the drink switch writes count 9,
        // the alarm first and eight drink entries after it starting at 08:00, plus 0x14 with 1.
        rig.tab.findViewById(R.id.drink_rl).performClick();
        idle();
        byte[] alarms = rig.last(0x03);
        assertEquals(9, alarms[0]);
        assertArrayEquals(bytes(0, 1, 7, 0, 0x7f, 1, 1, 8, 0, 0x7f), Arrays.copyOfRange(alarms, 1, 11));
        assertArrayEquals(bytes(1), rig.last(0x14));
    }

    @Test
    public void theBandsImperialUnitsShowOnTheProfile() {
        // After a 0x13 push with 1, a profile opened later shows feet and pounds.
        rig.send(0x13, 1);
        AccountActivity profile = BandRig.open(AccountActivity.class, new Intent());
        assertEquals("ft", ((TextView) profile.findViewById(R.id.height_unit_tv)).getText().toString());
        assertEquals("lb", ((TextView) profile.findViewById(R.id.weight_unit_tv)).getText().toString());
    }

    @Test
    public void remoteCamera() throws Exception {
        CameraActivity screen = rig.openRow(R.id.camera_rl, CameraActivity.class);
        SurfaceView view = screen.findViewById(R.id.surfaceView);
        // Robolectric makes no real surface, so the holder's callbacks are run by hand; after that
        // 0x81 with 0 has been written.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(view.getHolder());
        idle();
        assertArrayEquals(bytes(0), rig.last(0x81));

        // the band's shutter key takes the picture; OK keeps it
        rig.send(0x81, 1);
        // The band's 0x81 with 1 is the shutter key; the capture shows the OK button, and OK
        // writes one non-empty file to the camera path.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_iv).getVisibility());
        screen.findViewById(R.id.submit_iv).performClick();
        File[] pictures = new File(PathUtil.getCameraPath(screen)).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
        // its thumbnail opens it in a viewer, through the app's file provider
        screen.findViewById(R.id.shortcut_iv).performClick();
        // The viewer's uri carries the app's file provider authority.
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("com.lanvofen.sector.s03.fileProvider", viewer.getData().getAuthority());
        // rig.screen is the camera screen opened last; ending it writes 0x81 with 1.
        rig.screen.pause().stop().destroy();
        idle();
        assertArrayEquals(bytes(1), rig.last(0x81));

        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, new Intent().putStringArrayListExtra(
                PhotoPagerActivity.EXTRA_IMAGE_LIST, new ArrayList<>(Arrays.asList(pictures[0].getPath())))).setup().get();
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.serial_number_tv)).getText().toString());
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());

        // a viewer opened at its second picture saves that one: it is gone from the server, the first is not
        File served = new File(HostedApp.data, "firmware/a.png");
        served.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/mipmap/default_avatar.png").toPath(), served.toPath());
        String url = HostedApp.vendor.url() + "/firmware/";
        PhotoPagerActivity saving = BandRig.open(PhotoPagerActivity.class, new Intent()
                .putStringArrayListExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, new ArrayList<>(Arrays.asList(url + "a.png", url + "b.png")))
                .putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, 1).putExtra(PhotoPagerActivity.EXTRA_IMAGE_SAVE, true));
        int toasts = ShadowToast.shownToastCount();
        saving.findViewById(R.id.commit_btn).performClick();
        // The save finishes asynchronously, so the test waits for a new toast, here download_fail.
        AccountScreensTest.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(saving.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }
}
