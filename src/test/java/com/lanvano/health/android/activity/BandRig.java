package com.lanvano.health.android.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.lanvofen.sector.s03.R;

import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The band stand-in connected and bound, as the device tab has it; frames in and out. */
public class BandRig {
    public static final String MAC = "C0:11:22:33:44:55";
    public final FakeBand band = new FakeBand(MAC, "SECTOR S-03");
    public final Application app = RuntimeEnvironment.getApplication();

    /** The band within reach, not yet connected. */
    protected BandRig() {
        band.install(app);
    }

    /** @param firmware the version the band reports on bind, e.g. "0107-1.2.3" */
    public BandRig(String firmware) {
        this();
        app.setTheme(R.style.AppTheme);
        LitePal.initialize(app);
        BraceletManager.init(app);
        BraceletManager manager = BraceletManager.getManager();
        manager.connect(MAC);
        idle();
        band.answer(0x60, bindReply(firmware));
        manager.getCmdSender().initCommands();
        manager.getCmdSender().bindDevice(true, "123456", "AA:BB:CC:DD:EE:FF", LanguageMode.EN, MAC);
        idle();
        band.written.clear();
    }

    /** The band's yes to a bind: result 0, protocol 2.2, the firmware, max url, feature bits, UI version. */
    static byte[] bindReply(String firmware) {
        return FakeBand.frame(0x61, 0x80, ("\0" + "2.2" + firmware + "\0\10\40\0\0\0" + "1.0.4").chars().toArray());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return c.get();
    }

    /** The activity the given one started, opened as the app opens it. */
    public static Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    public void send(int cmd, int... data) {
        band.send(FakeBand.frame(cmd, 0, data));
        idle();
    }

    /** The payloads of the frames with this command the app wrote. */
    public List<byte[]> sent(int cmd) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] f : band.frames()) if ((f[3] & 0xff) == cmd) out.add(Arrays.copyOfRange(f, 6, f.length));
        return out;
    }

    public byte[] last(int cmd) {
        List<byte[]> all = sent(cmd);
        assertNotNull("no frame 0x" + Integer.toHexString(cmd), all.isEmpty() ? null : all);
        return all.get(all.size() - 1);
    }
}
