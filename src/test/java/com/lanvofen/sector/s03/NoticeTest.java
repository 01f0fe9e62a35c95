package com.lanvofen.sector.s03;

import static com.android.mltcode.blecorelib.FakeBand.frame;
import static com.lanvofen.sector.s03.BandTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.notice.CallService;
import com.lanvano.health.android.notice.NotificationService;
import com.lanvofen.sector.s03.fragment.MessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Notices, calls and music between the phone and the band, from HomeActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class, shadows = {NoticeTest.Telecom.class, NoticeTest.Player.class})
public class NoticeTest {
    // setUp saves this MAC as the last connected one, which is the band start() expects to be
    // connected.
    private static final String MAC = "C0:FF:EE:00:03:01";
    private Application app;
    private FakeBand band;
    // start() sets this. tearDown closes it only when it is non-null, because the media test
    // closes the activity itself and then nulls the field.
    private ActivityController<HomeActivity> controller;

    /** The phone's calls: what the app asks of them. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * The list is static, so every TelecomManager shadow shares it. setUp clears it. The call
         * test expects the entries in the order accept, then end.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * endCall reports success and logs "end"; acceptRingingCall logs "accept". Neither changes
         * any call state.
         */
        @Override @Implementation public boolean endCall() { calls.add("end"); return true; }
        @Override @Implementation protected void acceptRingingCall() { calls.add("accept"); }
    }

    /** The player behind every media session: its track and state, the keys it gets, the callbacks it tells. */
    @Implements(MediaController.class)
    public static class Player extends ShadowMediaController {
        /**
         * Every controller returns this static track and state. setUp does not reset them, so a
         * test that plays music sets them before the app reads them.
         */
        static MediaMetadata track;
        static PlaybackState state;
        /**
         * Key codes in order of arrival, from media-button releases and from volume adjustments.
         */
        static final List<Integer> keys = new ArrayList<>();
        /**
         * The union of callbacks across all controllers. The media test's last step requires it to
         * be empty once the app is destroyed.
         */
        static final List<MediaController.Callback> callbacks = new ArrayList<>();
        @Override @Implementation protected MediaMetadata getMetadata() { return track; }
        @Override @Implementation protected PlaybackState getPlaybackState() { return state; }
        /** As the system's: a controller drops only the callbacks registered on it. */
        private final List<MediaController.Callback> own = new ArrayList<>();
        /**
         * A callback goes into both lists: the static one shows every live callback, and own lets
         * unregisterCallback tell which callbacks belong to this controller.
         */
        @Override @Implementation protected void registerCallback(MediaController.Callback cb, Handler h) { callbacks.add(cb); own.add(cb); }
        /**
         * A callback is removed from the shared list only if it was registered on this controller.
         * Unregistering a foreign or unknown callback changes nothing.
         */
        @Override @Implementation protected void unregisterCallback(MediaController.Callback cb) { if (own.remove(cb)) callbacks.remove(cb); }
        /** As the system's: a session takes media keys, not volume keys; the next key plays "Next". */
        @Implementation protected boolean dispatchMediaButtonEvent(KeyEvent e) {
            // Volume keys are refused with false, so the only way a volume code reaches keys is
            // through adjustVolume.
            if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) return false;
            // Only ACTION_UP is recorded, so a down-up pair counts as one key.
            if (e.getAction() == KeyEvent.ACTION_UP) keys.add(e.getKeyCode());
            if (e.getAction() == KeyEvent.ACTION_UP && e.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                // NEXT copies the current track and replaces only its title with "Next". Every
                // other field stays as it was.
                track = new MediaMetadata.Builder(track).putString(MediaMetadata.METADATA_KEY_TITLE, "Next").build();
                // The callbacks are told over a copy of the list, so a callback that unregisters
                // during onMetadataChanged does not disturb the iteration.
                for (MediaController.Callback cb : new ArrayList<>(callbacks)) cb.onMetadataChanged(track);
            }
            return true;
        }
        @Implementation protected void adjustVolume(int direction, int flags) {
            // ADJUST_RAISE maps to VOLUME_UP and any other direction maps to VOLUME_DOWN.
            keys.add(direction == AudioManager.ADJUST_RAISE ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
        }
    }

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The cursor uses the caller's projection. Only a lookup whose last path segment is
            // the one known number gets a row, holding 1 and a display name. MatrixCursor.addRow
            // needs one value per column, so the lookup's projection must have exactly two
            // columns.
            MatrixCursor c = new MatrixCursor(projection);
            if ("+8613800138000".equals(uri.getLastPathSegment())) c.addRow(new Object[]{1, "Alice"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band = new FakeBand(MAC, "SECTOR S-03");
        band.install(app);
        BandTest.acceptsBind(band);
        // Saved before start() so that HomeActivity finds a last connected MAC when it launches.
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        // These shadow lists are static and would otherwise carry entries from an earlier test in
        // the same JVM.
        Telecom.calls.clear();
        Player.keys.clear();
        Player.callbacks.clear();
    }

    @After
    public void tearDown() {
        // The controller is null when the test never started HomeActivity, or when the media test
        // already closed it.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** HomeActivity with the saved band connected (the manifest's permissions are granted). */
    private HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling here runs the work posted during setup before a test looks at the activity.
        idle();
        return controller.get();
    }

    private static void switches(MessageMode... on) {
        // Only the named modes get a MsgSwith set to ON. The list replaces key_msg_switch as a
        // whole, so modes that are not named have no entry.
        List<MsgSwith> list = new ArrayList<>();
        for (MessageMode t : on) {
            MsgSwith s = new MsgSwith();
            s.setType(t);
            s.setMode(SwithMode.ON);
            list.add(s);
        }
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    /** The payloads of the frames with this command id that the app wrote. */
    private List<byte[]> sent(int cmd) {
        List<byte[]> out = new ArrayList<>();
        // Byte 3 of a frame is taken as the command id, masked to 0..255. The payload is bytes 6
        // to the end. Frames keep the order in which band.frames() lists them.
        for (byte[] f : band.frames()) if ((f[3] & 0xff) == cmd) out.add(Arrays.copyOfRange(f, 6, f.length));
        return out;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Whether the activity opened the system's notification listener settings (since last asked). */
    private static boolean asksForNoticeAccess(HomeActivity home) {
        Intent intent;
        boolean asked = false;
        // Drains every queued started activity, not only the first, so the next call sees only
        // activities started after this one.
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            // The |= keeps asked true once any drained intent carries the listener-settings
            // action.
            asked |= android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(intent.getAction());
        }
        return asked;
    }

    @Test
    public void theTabShowsTheBandsSwitchesAndARowTurnsOneAppOn() {
        // after the bind the switches are read: SMS and WeChat on (bits 1, 2)
        band.answer(0x40, frame(0x40, 0, 0x06, 0, 0, 0));
        // the privacy policy accepted before: without notification access the start asks for it
        Settings.bracelet().putObject("key_privacy_policy", true);
        HomeActivity home = start();
        assertTrue(asksForNoticeAccess(home));
        View tab = null;
        // The view comes from the last MessageFragment among the attached fragments. With none,
        // tab stays null and the lookups below fail.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof MessageFragment) tab = f.getView();
        // The 0x06 answer is binary 110, so bits 1 and 2 are set. The tab shows this as
        // wechat_switch and sms_switch checked and whatsapp_switch not checked.
        assertTrue(((CheckBox) tab.findViewById(R.id.wechat_switch)).isChecked());
        assertTrue(((CheckBox) tab.findViewById(R.id.sms_switch)).isChecked());
        assertFalse(((CheckBox) tab.findViewById(R.id.whatsapp_switch)).isChecked());

        band.answer(0x40);
        tab.findViewById(R.id.whatsapp_rl).performClick();
        idle();
        assertTrue(((CheckBox) tab.findViewById(R.id.whatsapp_switch)).isChecked());
        List<byte[]> set = sent(0x40);
        // The last 0x40 write keeps 0x06 in its first byte, so the two earlier switches stay on,
        // and adds 0x04 in its second byte. The stored key_msg_switch list must also hold WHATSAPP
        // as ON.
        assertArrayEquals(new byte[]{0x06, 0x04, 0, 0}, set.get(set.size() - 1));
        for (Object s : (List<?>) Settings.bracelet().getObject("key_msg_switch")) {
            if (((MsgSwith) s).getType() == MessageMode.WHATSAPP) assertEquals(SwithMode.ON, ((MsgSwith) s).getMode());
        }

        // without notification access, the tab's prompt opens the system's listener settings
        tab.findViewById(R.id.notification_tv).performClick();
        assertTrue(asksForNoticeAccess(home));
    }

    private void post(NotificationService listener, String pkg, String title, String text) {
        Notification n = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text).build();
        // A fixed posting time lets notice() hard-code the time bytes. GregorianCalendar counts
        // months from zero, so MARCH here is 2.
        long when = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTimeInMillis();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 7, "tag", 10123, 0, n,
                Process.myUserHandle(), null, when));
        // Idling lets the listener's forwarding run before the test reads the frames.
        idle();
    }

    /** A 0x44 payload: type, sender, time (year - 2000 .. second), an empty number, the text. */
    private static byte[] notice(MessageMode type, String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The type ordinal, the sender's UTF-8 byte length and a 0 take one byte each.
        out.write(type.ordinal());
        out.write(utf8(sender).length);
        out.write(0);
        out.writeBytes(utf8(sender));
        // The time bytes mirror post(): year minus 2000, the month counted from 1 (Calendar.MARCH
        // is 2 but the byte is 3), day, 14, 30, 15. Then come two zero bytes for the empty number,
        // the text's UTF-8 length and a 0.
        out.writeBytes(new byte[]{24, 3, 5, 14, 30, 15, 0, 0, (byte) utf8(text).length, 0});
        out.writeBytes(utf8(text));
        return out.toByteArray();
    }

    @Test
    public void aNoticeReachesTheBand() {
        switches(MessageMode.WHATSAPP);
        start();
        // setupService creates the listener directly. A notice from the package of the one
        // switched-on mode must arrive as the first 0x44 payload.
        post(Robolectric.setupService(NotificationService.class), "com.whatsapp", "Bob", "See you at 6");
        assertArrayEquals(notice(MessageMode.WHATSAPP, "Bob", "See you at 6"), sent(0x44).get(0));
    }

    @Test
    public void onlySwitchedOnAppsAndNoMoreThanTheBandsLength() {
        switches(MessageMode.WHATSAPP);
        start();
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        // A notice from a package whose mode is not switched on produces no 0x44 frame at all.
        post(listener, "com.tencent.mm", "Bob", "switched off");
        assertTrue(sent(0x44).isEmpty());

        // 79 characters: seven runs of 0-9 plus 012345678. The band gets only the first 67, and
        // notice() takes its length byte from the cut text.
        String text = "0123456789012345678901234567890123456789012345678901234567890123456789012345678";
        post(listener, "com.whatsapp", "Bob", text);
        assertArrayEquals(notice(MessageMode.WHATSAPP, "Bob", text.substring(0, 67)), sent(0x44).get(0));
    }

    @Test
    public void theCallerReachesTheBandAndTheBandsKeysEndOrAnswerTheCall() {
        // Registered under the contacts authority, so the app's caller lookup reaches this
        // provider and gets a name for the ringing number.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        switches(MessageMode.CALL);
        start();
        // HomeActivity started CallService: the system creates it
        Robolectric.buildService(CallService.class, BandTest.startedService(app, CallService.class)).create().startCommand(0, 1);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);

        // The shadow's call state and the broadcast carry the same ringing number, so whichever
        // one the app reads, it sees that number.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+8613800138000");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+8613800138000"));
        idle();
        // The expected 0x41 payload is CALL's ordinal, the text's UTF-8 length, a 0, then the text
        // made of the prefix and the contact's name.
        byte[] text = utf8("Incoming call:Alice");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes(new byte[]{(byte) MessageMode.CALL.ordinal(), (byte) text.length, 0});
        expected.writeBytes(text);
        assertArrayEquals(expected.toByteArray(), sent(0x41).get(0));

        // 0x83 frames from the band: key 0 must answer the call and key 1 must end it, which gives
        // the order accept, then end.
        band.send(frame(0x83, 0, 0));
        band.send(frame(0x83, 0, 1));
        idle();
        assertEquals(Arrays.asList("accept", "end"), Telecom.calls);

        // the call's end is told to the band
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        // After the idle state, the first 0x83 frame the app itself wrote carries the single byte
        // 1. The two earlier 0x83 frames came from the band and are not in sent().
        assertArrayEquals(new byte[]{1}, sent(0x83).get(0));
    }

    @Test
    public void thePlayingTrackReachesTheBandAndTheBandsKeysThePlayer() {
        // The app is running before any player exists. The controller is added afterwards through
        // the session manager, and the app must pick it up from there.
        start();
        Player.track = new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 245678).build();
        Player.state = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 61000, 1f).build();
        MediaSession session = new MediaSession(app, "player");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(new MediaController(app, session.getSessionToken()));
        idle();
        // playing, volume %, duration 245 s, progress 61 s, artist, no album, title
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Playing gives state byte 0, and the volume byte is 0 here. The duration of 245678 ms
        // goes out as 245 s and the progress of 61000 ms as 61 s. The artist's length 4 follows.
        expected.writeBytes(new byte[]{0, 0, 0, (byte) 245, 0, 61, 4});
        expected.writeBytes(utf8("Band"));
        // An empty album is written as just its length 0, followed by the title's length 4.
        expected.writeBytes(new byte[]{0, 4});
        expected.writeBytes(utf8("Song"));
        assertArrayEquals(expected.toByteArray(), sent(0x1F).get(0));

        // a music app's broadcast reloads it
        Player.state = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 62000, 0f).build();
        // The paused state must reach the band as state byte 1 in the second 0x1F payload. idleFor
        // advances the main looper by a second so that delayed reload work runs.
        app.sendBroadcast(new Intent("com.android.music.playstatechanged"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, sent(0x1F).get(1)[0]);

        // Band keys 0 to 4 arrive as 0x82 frames. They must map, in order, to play/pause, next,
        // previous, volume up and volume down. The last two can only reach the player through
        // adjustVolume, because the shadow refuses volume keys as media buttons.
        for (int key = 0; key < 5; key++) band.send(frame(0x82, 0, key));
        idle();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN), Player.keys);
        // the player, started after the app, went to the next track on the band's key: the band has it
        byte[] last = sent(0x1F).get(sent(0x1F).size() - 1);
        // The title is the payload's last field, so its final 4 bytes spell the retitled track.
        assertEquals("Next", new String(last, last.length - 4, 4, StandardCharsets.UTF_8));

        // a title of 43 CJK characters (129 bytes): the 42 that fit the length byte's 127 go
        String title = new String(new char[43]).replace('\0', '\u6b4c');
        Player.track = new MediaMetadata.Builder(Player.track).putString(MediaMetadata.METADATA_KEY_TITLE, title).build();
        app.sendBroadcast(new Intent("com.android.music.playstatechanged"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        last = sent(0x1F).get(sent(0x1F).size() - 1);
        // The title ends the payload, so the byte 127 from the end is its length, 126, and the 126
        // bytes after it are the first 42 characters.
        assertEquals(126, last[last.length - 127]);
        assertEquals(title.substring(0, 42), new String(last, last.length - 126, 126, StandardCharsets.UTF_8));

        // the app is closed: the player keeps none of its callbacks
        controller.pause().stop().destroy();
        // Nulled so that tearDown does not close the activity a second time.
        controller = null;
        // Every callback the app registered must have been unregistered on the same controller,
        // because the Player shadow drops a callback only there.
        assertTrue(Player.callbacks.isEmpty());
    }
}
