/*
 * Runs a firmware update in two steps that must happen in order. startDfuMode records the
 * connected band's address plus one as the bootloader address and writes the DFU-mode bytes to the
 * basic write characteristic. startScanDfuAddress then scans for that address for up to 20 s. On a
 * match, startDfu registers the Nordic progress listener and launches DfuService with the zip.
 * Progress and every outcome go to onOtaUpdateReceived; the terminal outcomes pass through finish,
 * which unregisters the listener and clears the shared DFU flag and the static instance.
 */
package com.android.mltcode.blecorelib.dfu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.bracelet.d3.CmdSender;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.imp.Command;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Firmware update through the band's Nordic bootloader: 0xC0 asks the band to restart into it,
 * the band's 0xC1 says it does, then the bootloader (the band's address + 1) is looked for and the
 * zip is sent by DfuService; progress goes to onOtaUpdateReceived.
 */
public class DfuUpdate {
    private static final String TAG = "DfuUpdate";
    private static final long SCAN_TIME = 20000;
    /**
     * Holds the most recently constructed updater so getDfuUpdate can return it. finish sets it
     * back to null.
     */
    private static DfuUpdate dfuUpdate;
    private final CmdSender cmdSender;
    private final String filePath;
    /**
     * Runs on the main looper; the scan timeout is posted here and cancelled on a match.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null if no band was connected when startDfuMode ran, in which case startScanDfuAddress
     * reports ERROR without scanning.
     */
    private String dfuAddress;
    private BluetoothLeScanner scanner;

    public DfuUpdate(CmdSender cmdSender, String filePath) {
        this.cmdSender = cmdSender;
        this.filePath = filePath;
        dfuUpdate = this;
    }

    public static DfuUpdate getDfuUpdate() {
        return dfuUpdate;
    }

    public void startDfuMode() {
        // With no connected device the command is still written, but dfuAddress keeps its previous
        // value, which is null for a new instance.
        String address = cmdSender.bleManager.GetConnectedDevice() == null ? null : cmdSender.bleManager.GetConnectedDevice().getAddress();
        if (address != null) dfuAddress = nextAddress(address);
        Command command = Command.newInstance();
        command.serviceUUID = CmdSender.SERVICE_UUID;
        command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
        command.type = Command.CommandType.WRITE;
        // The command uses WRITE rather than WRITE_NO_RESPONSE, so it is queued like any other
        // command and dropped if the link is not ready.
        command.data = cmdSender.getDfuModeBytes(true);
        command.tag = "startDfuMode";
        cmdSender.bleManager.writeCmd(command);
    }

    /** The band restarts into its bootloader: find it and send the zip to it. */
    public void startScanDfuAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // getBluetoothLeScanner returns null while Bluetooth is off. Both that case and a missing
        // bootloader address end here with ERROR.
        if (scanner == null || dfuAddress == null) {
            report(OtaMode.ERROR, 0);
            return;
        }
        scanner.startScan(scanCallback);
        // The timeout is armed only after the scan has started; a matching result removes it.
        handler.postDelayed(scanTimeout, SCAN_TIME);
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            // No progress listener is registered yet at this point, so only the scan needs
            // stopping.
            scanner.stopScan(scanCallback);
            report(OtaMode.ERROR, 0);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results from other devices are ignored and the scan keeps running. The comparison
            // ignores case because nextAddress always produces uppercase hex.
            if (!dfuAddress.equalsIgnoreCase(result.getDevice().getAddress())) return;
            // The timeout is cancelled first so it cannot report ERROR after the transfer has
            // begun.
            handler.removeCallbacks(scanTimeout);
            scanner.stopScan(this);
            startDfu();
        }
    };

    private void startDfu() {
        Context context = BLEService.getContext();
        // The listener is registered before the initiator starts so early progress events are not
        // missed.
        DfuServiceListenerHelper.registerProgressListener(context, progressListener);
        report(OtaMode.START, 0);
        // setKeepBond(false) tells the DFU library not to keep a bond with the bootloader after
        // the upload.
        new DfuServiceInitiator(dfuAddress).setKeepBond(false).setZip(filePath).start(context, DfuService.class);
    }

    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            report(OtaMode.PROGRESS, percent);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            finish(OtaMode.FINISH, 100);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            finish(OtaMode.ERROR, 0);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DebugLogger.e(TAG, "dfu error " + error + " " + message);
            finish(OtaMode.ERROR, 0);
        }
    };

    /**
     * Each library outcome (completed, aborted, error) comes through here, so the listener is
     * unregistered and the static state is reset before the result is reported.
     */
    private void finish(OtaMode mode, float percent) {
        DfuServiceListenerHelper.unregisterProgressListener(BLEService.getContext(), progressListener);
        CmdSender.isDFUMode = false;
        dfuUpdate = null;
        report(mode, percent);
    }

    private void report(OtaMode mode, float percent) {
        // When no callbacks are registered, every report is silently dropped.
        CmdCallback callbacks = cmdSender.bleManager.getCallbacks();
        if (callbacks != null) callbacks.onOtaUpdateReceived(mode, percent);
    }

    /** The bootloader's address: the band's address plus one. */
    static String nextAddress(String address) {
        // Example: "01:02:03:04:05:FF" becomes 0x0102030405FF, plus one gives 0x010203040600.
        // Masking to 48 bits makes "FF:FF:FF:FF:FF:FF" wrap to all zeros, and non-hex input throws
        // NumberFormatException.
        long value = Long.parseLong(address.replace(":", ""), 16) + 1;
        String hex = String.format("%012X", value & 0xFFFFFFFFFFFFL);
        StringBuilder sb = new StringBuilder();
        // Splits the 12 hex digits back into six colon-separated pairs, giving "01:02:03:04:06:00"
        // in the example.
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
