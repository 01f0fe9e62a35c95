package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.mltcode.blecorelib.cmd.CmdSend;
import com.android.mltcode.blecorelib.imp.BLEService;

/**
 * The app's entry to the band: one BLEService per application. Data callbacks are registered by
 * method name; link events go to EventBus.
 */
public class BraceletManager {
    private static BraceletManager manager;
    private final Context context;
    private final BLEService.myLocalBinder binder;

    private BraceletManager(Context context) {
        this.context = context;
        BLEService service = new BLEService();
        service.onCreate(context);
        binder = service.new myLocalBinder();
    }

    /** Builds the stack once per application; later calls keep it. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (manager == null || manager.context != app) manager = new BraceletManager(app);
    }

    public static BraceletManager getManager() {
        return manager;
    }

    public void addCallback(String methodName, Object listener) {
        binder.addCallback(methodName, listener);
    }

    public void removeCallback(String methodName, Object listener) {
        binder.removeCallback(methodName, listener);
    }

    public void connect(BluetoothDevice device) {
        binder.connect(device);
    }

    public void connect(String address) {
        binder.connect(address);
    }

    public void disconnect() {
        binder.disconnect();
    }

    public boolean isConnected() {
        return binder.isConnected();
    }

    /** Whether the band accepted the bind on this connection. */
    public boolean isBonded() {
        return binder.isBonded();
    }

    public CmdSend getCmdSender() {
        return binder.getCmdSender();
    }

    public BluetoothDevice getConnectedDevice() {
        return binder.getConnectedDevice();
    }

    public String getDeviceAddress() {
        return binder.getDeviceAddress();
    }

    public int getBattery() {
        return binder.getBattery();
    }
}
