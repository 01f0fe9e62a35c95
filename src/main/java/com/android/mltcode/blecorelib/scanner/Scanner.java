/*
 * Holds one process-wide, low-power BLE scan whose results the system delivers to a PendingIntent
 * instead of a callback. startScan26 first stops any scan it started before and remembers the new
 * intent only when startScan returns 0. stopScan26 uses that remembered intent to stop the scan
 * and then clears it.
 */
package com.android.mltcode.blecorelib.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.List;

/** A background scan (API 26) whose results go to a PendingIntent, e.g. a service. */
public class Scanner {
    private static final Scanner instance = new Scanner();
    private PendingIntent scanIntent;

    public static Scanner getInstance() {
        return instance;
    }

    public void startScan26(List<ScanFilter> filters, PendingIntent callbackIntent) {
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) return;
        stopScan26();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        // startScan returns 0 on success; on failure scanIntent stays null (stopScan26 just
        // cleared it), so a later stop does nothing.
        if (scanner.startScan(filters, settings, callbackIntent) == 0) scanIntent = callbackIntent;
    }

    public void stopScan26() {
        BluetoothLeScanner scanner = leScanner();
        if (scanner != null && scanIntent != null) scanner.stopScan(scanIntent);
        // Cleared even when Bluetooth is off, so a later start never tries to stop a stale intent.
        scanIntent = null;
    }

    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter or a disabled one yields null, which both scan methods treat as nothing
        // to do.
        if (adapter == null || !adapter.isEnabled()) {
            DebugLogger.e("Scanner", "Bluetooth is off");
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }
}
