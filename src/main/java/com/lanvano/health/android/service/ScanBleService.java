/*
 * Connects to a Bluetooth LE device found by a scan that delivers its results to this service.
 * From Android 8, onCreate puts the service in the foreground with an empty notification on
 * channel channel_id_1. Each start carrying an action stops the scan. When that intent carries no
 * error, the service stores the device of the first result and hands it to BraceletManager through
 * connetBle.
 */
package com.lanvano.health.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.List;

public class ScanBleService extends Service {

    /**
     * Last device taken from a scan result; null until onStartCommand finds one, so the connetBle
     * call in onCreate does nothing on first creation.
     */
    private BluetoothDevice device;
    private final String TAG = "ScanBleService";

    public ScanBleService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "receive ScanBleService onCreate");
        //创建一个通知(必须设置channelId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id_1";
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = null;
            //Android Oreo 引入通知渠道（Notification Channel），它允许您为要显示的每种类型的通知创建用户可自定义的渠道。
            channel = new NotificationChannel(CHANNEL_ID, "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            //创建一个通知
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID).build();
            // Foreground id 110 is distinct from MainService's id 1.
            startForeground(110, notification);
        }
        connetBle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG, "receive ScanBleService onStartCommand");
        // The default return of super keeps the service sticky, so the system may restart it with
        // a null intent, which returns here without touching the scan.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Stops the scan for every intent that carries an action, whether it holds results or an
        // error.
        Scanner.getInstance().stopScan26();

        // -1 is the default when no error code is set, and below it counts as success.
        int error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        int callbackType = intent.getIntExtra(android.bluetooth.le.BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0特殊处理
            if (error == -1) {
                // Only the first result is used; the loop breaks after connecting to its device.
                List<ScanResult> scanResults = (List<ScanResult>) intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        device = scanResult.getDevice();
                        connetBle();
                        DebugLogger.i(TAG, "device address " + device.getAddress());
                        break;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Passes the stored device to BraceletManager; with no device it does nothing.
     */
    private void connetBle() {
        if (device != null) {
            BraceletManager.getManager().connect(device);
            DebugLogger.i(TAG, "connect device " + device.getAddress());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
