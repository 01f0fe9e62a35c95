/*
 * Keeps one band link and the state its clients read. onCreate gets the wake lock and vibrator
 * from the Context, then asks the subclass's initializeManager for the DeviceControl. Any
 * LocalBinder call that reaches mManager needs onCreate to have run first, because mManager is
 * null until then. Every link callback here clears bonded and only onBonded sets it, so isBonded
 * is true only between onBonded and the next link event, and only while the link is up.
 */
package com.android.mltcode.blecorelib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Binder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.cmd.CmdSend;

/** Holds the band's link (made by initializeManager) and its state: bond, name, address, battery. */
public abstract class BlueService implements DeviceControl.Callbacks {
    protected DeviceControl<CmdCallback> mManager;
    protected PowerManager.WakeLock mWakelock;
    protected Vibrator vibrator;
    private String mDeviceName;
    private String mDeviceAddress;
    private int battery;
    private boolean bonded;

    /** What clients of the service use. */
    public class LocalBinder extends Binder {
        public void connect(BluetoothDevice device) {
            mManager.connect(device);
        }

        public void connect(String address) {
            mManager.connect(address);
        }

        public void disconnect() {
            mManager.disconnect();
        }

        public boolean isConnected() {
            return mManager.isConnected();
        }

        public boolean isBonded() {
            // A stale true is masked here: while the link is down the answer is false whatever the
            // flag holds.
            return bonded && mManager.isConnected();
        }

        public BluetoothDevice getConnectedDevice() {
            return mManager.GetConnectedDevice();
        }

        public String getDeviceAddress() {
            return mDeviceAddress;
        }

        public int getBattery() {
            // Zero until setBattery is first called; this returns the last stored value and does
            // not ask the band.
            return battery;
        }

        public CmdSend getCmdSender() {
            return mManager.getCmdSender();
        }
    }

    public void onCreate(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "blecorelib:findphone");
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs last, so an implementation of initializeManager can already use mWakelock and
        // vibrator.
        mManager = initializeManager();
    }

    protected abstract DeviceControl<CmdCallback> initializeManager();

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setmDeviceName(String name) {
        mDeviceName = name;
    }

    public void setmDeviceAddress(String address) {
        mDeviceAddress = address;
    }

    @Override
    public void onDeviceConnected() {
        // A new link starts unbonded; onBonded must follow before isBonded can report true.
        bonded = false;
    }

    @Override
    public void onDeviceDisconnected() {
        bonded = false;
    }

    @Override
    public void onLinklossOccur() {
        bonded = false;
    }

    /**
     * Not part of DeviceControl.Callbacks, and the only method in this class that sets bonded to
     * true.
     */
    public void onBonded() {
        bonded = true;
    }

    @Override
    public void onError(String message, int errorCode) {
        bonded = false;
    }

    @Override
    public void onDeviceNotSupported() {
        bonded = false;
    }
}
