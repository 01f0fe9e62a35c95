package com.lanvofen.sector.s03;

import static com.lanvano.health.android.activity.BandRig.bytes;
import static com.lanvano.health.android.activity.BandRig.idle;
import static com.lanvofen.sector.s03.BandTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.mltcode.blecorelib.FakeBand;
import com.android.mltcode.blecorelib.bracelet.d3.CmdSender;
import com.android.mltcode.blecorelib.dfu.DfuService;
import com.lanvano.health.android.activity.BandRig;
import com.lanvano.health.android.activity.DeviceTab;
import com.lanvano.health.android.activity.OtaActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Firmware updates: the server's newer firmware offered after a bind, and OtaActivity sending it to the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * Forty bytes, the size that 0xC0 announces and that the 40.00% figures below are measured
     * against.
     */
    private static final byte[] FIRMWARE = new byte[40];

    static {
        // Because 7 is odd, i * 7 modulo 256 differs for each of the 40 indexes, so a piece sent
        // from the wrong offset changes the rebuilt array; for example, i = 37 gives 259, which
        // the byte cast turns into 3.
        for (int i = 0; i < FIRMWARE.length; i++) FIRMWARE[i] = (byte) (i * 7);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The update dialog, once it shows. */
    private static Dialog otaDialog(Context app) throws InterruptedException {
        // Each poll moves the main looper on by a second, so a dialog posted with a delay gets to
        // show. The title must read ota_update, so any other dialog that is showing does not
        // count.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_title) != null
                    && app.getString(R.string.ota_update).equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static int offset(byte[] piece) {
        // Reads the first four bytes as a little-endian int; for example, 16, 0, 0, 0 gives 16,
        // and 24, 0, 0, 0 gives 24.
        return (piece[0] & 0xff) | (piece[1] & 0xff) << 8 | (piece[2] & 0xff) << 16 | (piece[3] & 0xff) << 24;
    }

    /** The file's bytes in the 0xC2 pieces the band got from the given one on: each piece's offset (LE4) goes on from the last. */
    private static byte[] pieces(BandRig rig, int from) {
        // Every 0xC2 frame the band got so far, in the order they were sent; `from` skips pieces
        // that an earlier step already checked.
        List<byte[]> all = rig.sent(0xC2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first piece's offset anchors the run, so a run that begins mid-file, for example at
        // 24, still passes if it is contiguous from there.
        int start = offset(all.get(from));
        for (byte[] p : all.subList(from, all.size())) {
            // A gap or overlap fails here. The expected offset is the anchor plus the payload
            // bytes gathered so far.
            assertEquals(start + out.size(), offset(p));
            // Drops the 4-byte offset header and keeps only the firmware bytes.
            out.write(p, 4, p.length - 4);
        }
        return out.toByteArray();
    }

    @Test
    @Config(application = HostedApp.class)
    public void newerFirmwareIsOfferedAfterTheBindAndSentToTheBand() throws Exception {
        File dir = new File(HostedApp.data, "firmware");
        dir.mkdirs();
        // An index listing one 0x0107 build, version 130, is written under the hosted app's data
        // directory next to the file it names. The band reports 1.2.3, so this build counts as
        // newer.
        Files.write(new File(dir, "index.json").toPath(),
                "[{productCode:'0x0107',version:130,versionStr:'V1.3.0',file:'s03_130.bin'}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "s03_130.bin").toPath(), FIRMWARE);
        // Waits until the user manager holds a non-empty access key before the device tab is
        // opened.
        await(() -> !App.getUserManager().onGatUserAccessKey().isEmpty());

        // the band reports 0107-1.2.3 on bind: the server's 1.3.0 is downloaded and offered
        DeviceTab tab = new DeviceTab();
        Dialog offer = otaDialog(tab.app);
        // Index 2 of getCompoundDrawables is the right-hand drawable; the version row carries one
        // while an update is waiting.
        assertNotNull(((TextView) tab.tab.findViewById(R.id.ota_version)).getCompoundDrawables()[2]);
        // later: the firmware row offers it again
        offer.findViewById(R.id.dialog_cancel_btn).performClick();
        // Lets the cancel settle on the main looper before the firmware row is clicked, so the
        // next otaDialog call finds a new dialog.
        idle();
        tab.tab.findViewById(R.id.ota_rl).performClick();
        otaDialog(tab.app).findViewById(R.id.dialog_ok_btn).performClick();
        OtaActivity ota = tab.opened(OtaActivity.class);

        // 0xC0 with the size; the band takes 16 bytes a piece from offset 0, each 0xC3 says how far it got
        assertArrayEquals(bytes(40, 0, 0, 0), tab.last(0xC0));
        // Accepts, then gives a piece size of 16 and a start offset of 0 in the two 4-byte
        // little-endian fields.
        tab.send(0xC1, 1, 16, 0, 0, 0, 0, 0, 0, 0);
        tab.send(0xC3, 0, 16, 0, 0, 0);
        // Sixteen of 40 bytes gives 16 / 40 = 40.00%.
        assertEquals("40.00%", text(ota, R.id.percent_tv));
        assertEquals(tab.app.getString(R.string.waiting_update), text(ota, R.id.status_tv));
        tab.send(0xC3, 0, 32, 0, 0, 0);
        tab.send(0xC3, 0, 40, 0, 0, 0);
        // Forty bytes in pieces of 16 gives three pieces, 0–16, 16–32 and 32–40, the last only 8
        // bytes long.
        assertEquals(3, tab.sent(0xC2).size());
        assertArrayEquals(FIRMWARE, pieces(tab, 0));
        tab.send(0xC5, 0);
        assertEquals(tab.app.getString(R.string.update_succ), text(ota, R.id.status_tv));
        // The success screen closes itself after a delay; three simulated seconds is enough for it
        // to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ota.isFinishing());
        tab.screen.pause().stop().destroy();
        tab.homeScreen.pause().stop().destroy();
    }

    /**
     * Every OtaActivity that ota() builds, kept so that tearDown can destroy it.
     */
    private final List<ActivityController<OtaActivity>> opened = new ArrayList<>();

    /**
     * Opens OtaActivity for the given file, as the firmware row would, with a fixed version
     * string. It then idles the main looper so the first command goes out before the method
     * returns.
     */
    private OtaActivity ota(File file) {
        ActivityController<OtaActivity> c = Robolectric.buildActivity(OtaActivity.class, new Intent()
                .putExtra("versionCode", "V1.3.0").putExtra("filePath", file.getPath())).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** The screens go, and the process leaves the DFU mode a finished update would leave. */
    @After
    public void tearDown() {
        for (ActivityController<OtaActivity> c : opened) c.pause().stop().destroy();
        // Both flags are static. The zip test sets isDfuMode, so each one is cleared here rather
        // than left for the next test.
        OtaActivity.isDfuMode = false;
        CmdSender.isDFUMode = false;
    }

    @Test
    public void theBandsOffsetsAndItsRefusalOrErrorAreFollowed() throws Exception {
        BandRig rig = new BandRig("0107-1.2.3");
        File bin = File.createTempFile("s03", ".bin");
        Files.write(bin.toPath(), FIRMWARE);

        // a refusal ends it
        OtaActivity refused = ota(bin);
        // A single status byte of 0 is a refusal: the screen shows update_fail and no piece is
        // ever sent.
        rig.send(0xC1, 0);
        assertEquals(rig.app.getString(R.string.update_fail), text(refused, R.id.status_tv));
        assertTrue(rig.sent(0xC2).isEmpty());

        // the band goes on from its offset 24, then asks again from 16; its error ends the update
        OtaActivity ota = ota(bin);
        // Here the start offset is 24, so the one piece sent covers bytes 24 to 40.
        rig.send(0xC1, 1, 16, 0, 0, 0, 24, 0, 0, 0);
        assertArrayEquals(Arrays.copyOfRange(FIRMWARE, 24, 40), pieces(rig, 0));
        // Going back to 16 makes the next piece start at 16, which pieces(rig, 1) checks from the
        // second frame on. The percentage still follows the reported offset: 16 / 40.
        rig.send(0xC3, 0, 16, 0, 0, 0);
        assertEquals("40.00%", text(ota, R.id.percent_tv));
        assertArrayEquals(Arrays.copyOfRange(FIRMWARE, 16, 32), pieces(rig, 1));
        // A 0xC5 result of 1 is an error, unlike the 0 that marks success in the first test.
        rig.send(0xC5, 1);
        assertEquals(rig.app.getString(R.string.update_fail), text(ota, R.id.status_tv));

        // a firmware file that is gone ends it at once
        OtaActivity gone = ota(new File(bin.getPath() + ".gone"));
        assertEquals(rig.app.getString(R.string.update_fail), text(gone, R.id.status_tv));
    }

    @Test
    public void aZipGoesToTheBandsBootloaderThroughNordicDfu() throws Exception {
        BandRig rig = new BandRig("0107-1.2.3");
        // the band restarted into its bootloader shows at its address + 1
        FakeBand boot = new FakeBand("C0:11:22:33:44:56", "DfuTarg");
        boot.install(rig.app);
        // Puts the bootloader in the shadow LE scanner's results at -50 dBm, so a scan started by
        // the app can find it.
        shadowOf(((BluetoothManager) rig.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner())
                .addScanResult(boot.scanResult(-50));
        // An empty temp file. Only its .zip suffix and its path are used, and the DFU intent must
        // carry that path.
        File zip = File.createTempFile("s03", ".zip");

        OtaActivity ota = ota(zip);
        // For a zip, 0xC0 goes out with an empty payload instead of the file size.
        assertEquals(0, rig.last(0xC0).length);
        byte[] dfuMode = null;
        // Keeps the last frame whose command byte (index 3) is 0xC0.
        for (byte[] f : rig.band.frames()) if ((f[3] & 0xff) == 0xC0) dfuMode = f;
        // a reply asked for (bit 7), not the heart-rate measuring bit (1)
        assertEquals(0x80, dfuMode[2] & 0x82);
        rig.send(0xC1, 1);
        assertTrue(OtaActivity.isDfuMode);
        assertEquals(rig.app.getString(R.string.sending_wait), text(ota, R.id.status_tv));
        Intent dfu;
        // Skips every other service the app started until DfuService's intent comes up. If none
        // comes up, the loop reaches null and the test fails with an exception.
        do dfu = shadowOf(rig.app).getNextStartedService(); while (!DfuService.class.getName().equals(dfu.getComponent().getClassName()));
        assertEquals("C0:11:22:33:44:56", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }
}
