/*
 * The contract a band link must meet: connect by device or by address, disconnect, report whether
 * it is linked, and hand out the CmdSend used to write commands. Link events go to the T
 * registered through setManagerCallbacks.
 */
package com.android.mltcode.blecorelib;

import android.bluetooth.BluetoothDevice;

import com.android.mltcode.blecorelib.cmd.CmdSend;

/** The link to one band, reporting its state to callbacks of type T. */
public interface DeviceControl<T extends DeviceControl.Callbacks> {

    interface Callbacks {
        void onDeviceConnected();

        void onDeviceDisconnected();

        void onLinklossOccur();

        void onError(String message, int errorCode);

        void onDeviceNotSupported();
    }

    void setManagerCallbacks(T callbacks);

    void connect(BluetoothDevice device);

    void connect(String address);

    void disconnect();

    boolean isConnected();

    BluetoothDevice GetConnectedDevice();

    CmdSend getCmdSender();
}
