/*
 * Drives BraceletManager under Robolectric against FakeBand. It covers connecting and losing the
 * link, the bind handshake, inbound frames reaching registered callbacks, checksum, ACK and
 * splitting rules, outbound command payloads, and unbinding. Tests call idle() after each action
 * because events and callbacks arrive through the main looper. The EventBus subscriber collects
 * posted events in order, and Listener records callback data as text. Frames carry the command in
 * byte 3, flags in byte 2, the checksum in byte 1 and the payload from byte 6.
 */
package com.android.mltcode.blecorelib.manager;

import static com.android.mltcode.blecorelib.FakeBand.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.TemperatureBean;
import com.android.mltcode.blecorelib.cmd.CmdSend;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BraceletManagerTest {
    private static final String MAC = "C0:11:22:33:44:55";
    private final List<Object> events = new ArrayList<>();
    private final Listener listener = new Listener();
    private FakeBand band;
    private BraceletManager manager;

    /**
     * Records each callback as one line of text, so a test can compare a whole sequence at once.
     */
    public static class Listener {
        public final List<String> got = new ArrayList<>();

        public void onHeartrateReceived(List<Heartrate> list) {
            for (Heartrate h : list) got.add(h.getDate() + " " + h.getTimestamps() + " " + h.getHeartrate());
        }

        public void onHeartrateAlarmReceived(SwithMode mode, int max) {
            got.add("alarm " + mode + " " + max);
        }

        public void onSyncBodyTemperatureReceive(List<TemperatureBean> list) {
            got.add("temperatures " + list.size());
        }
    }

    /**
     * Subscribes to every event type, so events holds all posts in arrival order and tests assert
     * on positions.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        band = new FakeBand(MAC, "SECTOR S-03");
        band.install(app);
        // init runs twice before getManager(), so every test also goes through a repeated init.
        BraceletManager.init(app);
        BraceletManager.init(app);
        manager = BraceletManager.getManager();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // SoftwareManager is reached through a static getManager() and the bind sets its device
        // info, so it is reset after each test.
        SoftwareManager.reSet();
    }

    private static void idle() {
        // Runs everything queued on the main looper; until then, posted events and callbacks are
        // not yet seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] lastFrame(int cmd) {
        byte[] found = null;
        // Keeps the last match, so a command sent twice yields its latest frame; & 0xff reads the
        // command byte unsigned for values such as 0xFF.
        for (byte[] f : band.frames()) if ((f[3] & 0xff) == cmd) found = f;
        assertNotNull("no frame 0x" + Integer.toHexString(cmd), found);
        return found;
    }

    private static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 6, frame.length);
    }

    private static int[] ascii(String s) {
        int[] out = new int[s.length()];
        for (int i = 0; i < s.length(); i++) out[i] = s.charAt(i);
        return out;
    }

    private static int[] concat(int[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps the low 8 bits, so values such as 150 or 0x80 fit, and
        // the loop below turns them back into unsigned ints.
        for (int[] p : parts) for (int v : p) out.write(v);
        byte[] b = out.toByteArray();
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[i] & 0xff;
        return r;
    }

    private void connectAndBind() {
        manager.connect(MAC);
        idle();
        // result 0, protocol "2.2", firmware "0107-1.2.3", a skipped byte, max url, feature bits
        // (bit 5 = weather), UI version "1.0.4"; the band asks for an ACK
        band.answer(0x60, frame(0x61, 0x80, concat(new int[]{0}, ascii("2.2"), ascii("0107-1.2.3"),
                new int[]{0, 8, 0x20, 0, 0, 0}, ascii("1.0.4"))));
        CmdSend sender = manager.getCmdSender();
        sender.initCommands();
        // The arguments are a flag, the id 123456, the phone MAC, the language and the band's MAC;
        // bindHandshake checks their encoding.
        sender.bindDevice(true, "123456", "AA:BB:CC:DD:EE:FF", LanguageMode.EN, MAC);
        idle();
    }

    @Test
    public void connectReportsTheLinkAndItsLoss() {
        manager.connect(MAC);
        idle();
        assertTrue(manager.isConnected());
        assertTrue(events.get(0) instanceof EvenMessage.BLEConnect.Connected);
        assertEquals(MAC, manager.getDeviceAddress());

        // a lost link is reported, and the link comes back when the band does
        band.dropConnection();
        idle();
        assertTrue(events.get(1) instanceof EvenMessage.BLEConnect.LinkLoss);
        assertTrue(events.get(2) instanceof EvenMessage.BLEConnect.Connected);
        assertTrue(manager.isConnected());

        manager.disconnect();
        idle();
        assertFalse(manager.isConnected());
        assertTrue(events.get(events.size() - 1) instanceof EvenMessage.BLEConnect.Disconnected);
    }

    @Test
    public void bindHandshake() {
        connectAndBind();

        // The first written frame is the bind request: 123456 is 0x01E240, giving the
        // little-endian bytes 0x40, 0xE2, 0x01, 0, and flags 2 is bit 1.
        assertTrue(band.notifying.contains(FakeBand.NOTIFY));
        assertTrue(band.notifying.contains(FakeBand.WRN));
        // flags byte: bit 1 = English; id = 123456 LE; phone MAC
        assertArrayEquals(new byte[]{2, 0x40, (byte) 0xE2, 1, 0, 0, 0, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC,
                (byte) 0xDD, (byte) 0xEE, (byte) 0xFF}, payload(band.frames().get(0)));
        EvenMessage.BLEConnect.BindSucc bind = null;
        // Keeps the last BindSucc; with none, bind stays null and the next line fails the test
        // with a NullPointerException.
        for (Object e : events) if (e instanceof EvenMessage.BLEConnect.BindSucc) bind = (EvenMessage.BLEConnect.BindSucc) e;
        assertEquals(ResultMode.SUCCESS, bind.result);
        assertEquals("0107-1.2.3", bind.softVersion);
        assertEquals("1.0.4", bind.uiVersion);
        assertTrue(manager.isBonded());
        // The part of "0107-1.2.3" before the dash, read as hex, gives the sequence 0x107, that is
        // 263.
        assertEquals(0x107, SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq());
        // The feature byte 0x20 from connectAndBind has bit 5 set, which turns weather on.
        assertTrue(manager.getCmdSender().getAvailableFunctions().availableWeather());
        // then system time, battery read and the ACK of 0x61
        List<Integer> cmds = new ArrayList<>();
        for (byte[] f : band.frames()) cmds.add(f[3] & 0xff);
        // The ACK payload names the acknowledged command, 0x61, followed by 0.
        assertEquals(Arrays.asList(0x60, 0x02, 0x29, 0xFF), cmds);
        assertArrayEquals(new byte[]{0x61, 0}, payload(lastFrame(0xFF)));
    }

    @Test
    public void dataFramesReachRegisteredCallbacks() {
        connectAndBind();
        // Callbacks are looked up by method name, so each string must match a Listener method.
        manager.addCallback("onHeartrateReceived", listener);
        manager.addCallback("onHeartrateAlarmReceived", listener);
        int before = band.written.size();

        // 2020-01-02, six samples: 28 bytes, two notifications
        band.send(frame(0x24, 0, 20, 1, 2, 6, 0x3C, 0, 70, 0x3D, 0, 71, 0x3E, 0, 72, 0x3F, 0, 73, 0x40, 0, 74, 0x41, 0, 75));
        // Flags 0, then 1 for ON and 150 as the limit; 150 is above 127, so it must be read
        // unsigned.
        band.send(frame(0x0A, 0, 1, 150));
        idle();

        assertEquals(Arrays.asList("2020-01-02 60 70", "2020-01-02 61 71", "2020-01-02 62 72", "2020-01-02 63 73",
                "2020-01-02 64 74", "2020-01-02 65 75", "alarm ON 150"), listener.got);
        // Both frames had flags 0, with bit 7 clear, so nothing was written back.
        assertEquals("no ACK was asked for", before, band.written.size());

        manager.removeCallback("onHeartrateReceived", listener);
        band.send(frame(0x24, 0, 20, 1, 2, 1, 0x3C, 0, 80));
        idle();
        // Still 7: the removed callback no longer receives the sample of 80.
        assertEquals(7, listener.got.size());

        // a day of 128 heart rates and one of 128 temperatures: the count byte is 0x80
        manager.addCallback("onHeartrateReceived", listener);
        manager.addCallback("onSyncBodyTemperatureReceive", listener);
        int[] hearts = new int[4 + 128 * 3];
        int[] temps = new int[4 + 128 * 4];
        // Both days start with year 20, month 1, day 2 and count 128; as a byte that is 0x80,
        // which would read as -128 if taken signed.
        for (int[] day : new int[][]{hearts, temps}) System.arraycopy(new int[]{20, 1, 2, 128}, 0, day, 0, 4);
        for (int i = 0; i < 128; i++) {
            // Heart samples are 3 bytes (timestamp i, 0, 70); temperature samples are 4 bytes
            // starting with timestamp i.
            hearts[4 + i * 3] = i;
            hearts[6 + i * 3] = 70;
            temps[4 + i * 4] = i;
            temps[6 + i * 4] = 0x6E;
            temps[7 + i * 4] = 1;
        }
        band.send(frame(0x24, 0, hearts));
        band.send(frame(0x30, 0, temps));
        idle();
        // 7 earlier lines, 128 heart lines, and one line for the whole temperature list.
        assertEquals(7 + 128 + 1, listener.got.size());
        // Index 7 + 127 is the 128th heart sample, so its timestamp is 127.
        assertEquals("2020-01-02 127 70", listener.got.get(7 + 127));
        assertEquals("temperatures 128", listener.got.get(7 + 128));
    }

    @Test
    public void frameRules() {
        connectAndBind();
        manager.addCallback("onHeartrateReceived", listener);

        // a bad checksum is dropped; bit 7 asks for an ACK
        byte[] bad = frame(0x24, 0, 20, 1, 2, 1, 0x3C, 0, 70);
        // Byte 1 is the checksum; changing it drops this frame, so only the 0x3D = 61 sample below
        // arrives.
        bad[1]++;
        band.send(bad);
        band.send(frame(0x24, 0x80, 20, 1, 2, 1, 0x3D, 0, 71));
        idle();
        assertEquals(Arrays.asList("2020-01-02 61 71"), listener.got);
        // Flags 0x80 made the manager write 0xFF with payload 0x24, 0.
        assertArrayEquals(new byte[]{0x24, 0}, payload(lastFrame(0xFF)));

        // a payload over 14 bytes: flag bit 2, cut into 20-byte writes in order
        int before = band.written.size();
        // The text is 29 ASCII bytes: payload 3 + 29 = 32, frame 6 + 32 = 38, written as 20 + 18.
        String text = "Meeting moved to 3pm, room 12";
        manager.getCmdSender().sendMessage(MessageMode.SMSS, text);
        idle();
        List<byte[]> pieces = band.written.subList(before, band.written.size());
        assertEquals(2, pieces.size());
        assertEquals(20, pieces.get(0).length);
        byte[] f = lastFrame(0x41);
        assertEquals(0x04, f[2] & 0x04);
        // The bytes from index 2 to the end, summed as signed values and cut to a byte, must equal
        // byte 1.
        int sum = 0;
        for (int i = 2; i < f.length; i++) sum += f[i];
        assertEquals((byte) sum, f[1]);
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        // Expected payload: the mode ordinal, the UTF-8 length, a 0 byte, then the text.
        byte[] expected = new byte[3 + utf8.length];
        expected[0] = (byte) MessageMode.SMSS.ordinal();
        expected[1] = (byte) utf8.length;
        System.arraycopy(utf8, 0, expected, 3, utf8.length);
        assertArrayEquals(expected, payload(f));
    }

    @Test
    public void commandPayloads() {
        connectAndBind();
        CmdSend sender = manager.getCmdSender();

        Person person = new Person();
        person.setSex(SexMode.FEMALE);
        person.setAge(30);
        person.setWalkUnit(70);
        person.setHeight(165);
        person.setWeight(55);
        sender.setPersonInfo(person);

        List<Alarm> alarms = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Alarm alarm = new Alarm();
            alarm.setType(ClockMode.DRINK);
            alarm.setOpened(SwithMode.ON);
            alarm.setHour(8 + i);
            alarm.setMunite(30);
            alarm.setRepeat(0x7f);
            alarms.add(alarm);
        }
        sender.setClock(alarms);
        sender.setSportTarget(12000);
        sender.readDrinkWater();
        sender.setNoticeWays(SwithMode.ON, SwithMode.OFF);
        idle();

        // Height 165 exceeds 127, so it is cast to byte for the array literal.
        assertArrayEquals(new byte[]{1, 30, 70, (byte) 165, 55, 0}, payload(lastFrame(0x00)));
        assertArrayEquals(new byte[]{3, 1, 1, 8, 30, 0x7f, 1, 1, 9, 30, 0x7f, 1, 1, 10, 30, 0x7f}, payload(lastFrame(0x03)));
        // 12000 is 0x2EE0, sent as four little-endian bytes: 0xE0, 0x2E, 0, 0.
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x2E, 0, 0}, payload(lastFrame(0x01)));
        byte[] read = lastFrame(0x1D);
        assertEquals(0, payload(read).length);
        assertEquals(0x80, read[2] & 0x80);
        assertArrayEquals(new byte[]{2}, payload(lastFrame(0x06)));

        // a band of sequence 1 takes alarms with a vibration time and a text
        SoftwareManager.getManager().deviceSoftwareInfo(SoftwareManager.parserFromDevice("0001-1.2.3", 8));
        alarms.get(0).setVibrationTime(5);
        alarms.get(0).setContent("Drink");
        sender.setClock(alarms.subList(0, 1));
        idle();
        // Count 1 and the same five alarm bytes, then the vibration time and the text length, both
        // 5, then the text.
        assertArrayEquals(new byte[]{1, 1, 1, 8, 30, 0x7f, 5, 5, 'D', 'r', 'i', 'n', 'k'}, payload(lastFrame(0x0F)));
    }

    @Test
    public void unbindDisconnectsOnTheBandsReply() {
        connectAndBind();
        // The band's reply to 0x62 is an 0xFF frame acknowledging 0x62 with 0.
        band.answer(0x62, frame(0xFF, 0, 0x62, 0));
        manager.getCmdSender().unbindDevice(true);
        idle();

        assertEquals(0x62, lastFrame(0x62)[3] & 0xff);
        assertFalse(manager.isConnected());
        assertFalse(band.isConnected());
        assertTrue(events.get(events.size() - 1) instanceof EvenMessage.BLEConnect.Disconnected);
    }
}
