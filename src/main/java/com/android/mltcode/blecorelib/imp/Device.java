/*
 * Keeps one GATT connection and a command queue, with all state touched only from main-thread
 * posts. writeCmd appends while ready; next takes the head into current after its delay; execute
 * starts a characteristic write or a notification enable and arms a 5 s timeout. A write or
 * descriptor callback, an immediate failure, or the timeout calls done, which clears current and
 * starts the next command. Notifications are routed by characteristic UUID through notifyCommands
 * to the callback of the command that enabled them. ready becomes true only after discovery finds
 * the band's service; linkDown clears it and either closes the link, reconnects the same GATT
 * object, or reports a failed connect.
 */
package com.android.mltcode.blecorelib.imp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.DeviceControl;
import com.android.mltcode.blecorelib.bracelet.d3.CmdSender;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.cmd.CmdSend;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT link to the band: connects, finds the band's service, runs the commands one at a time
 * (each waits for its write callback) and hands every notification to the command that enabled it.
 * All GATT callbacks are handled on the main thread.
 */
public class Device implements DeviceControl<CmdCallback> {
    private static final String TAG = "Device";
    /**
     * The Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE to it
     * makes the band start sending notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * How long one started command may wait for its write callback before the timeout runnable
     * takes over.
     */
    private static final long TIMEOUT = 5000;
    private static Device instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CmdHandler cmdHandler = new CmdHandler(this);
    private final LinkedList<Command> queue = new LinkedList<>();
    /**
     * Keyed by characteristic UUID, so a later ENABLE_NOTIFY on the same characteristic replaces
     * the earlier command's callback. close clears it; a reconnect after link loss keeps it.
     */
    private final Map<UUID, Command> notifyCommands = new HashMap<>();
    private CmdCallback callbacks;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private boolean ready;
    private boolean userDisconnect;
    /**
     * The command in flight or waiting out its delay. While it is non-null, next starts nothing
     * else.
     */
    private Command current;

    private Device(Context context) {
        this.context = context;
        cmdHandler.cmdSender = new CmdSender(this);
    }

    /** One link per application. */
    public static synchronized Device getManagerInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity. A different application context gets a fresh Device
        // with empty state.
        if (instance == null || instance.context != app) instance = new Device(app);
        return instance;
    }

    @Override
    public void setManagerCallbacks(CmdCallback callbacks) {
        this.callbacks = callbacks;
    }

    public CmdCallback getCallbacks() {
        return callbacks;
    }

    /** The band's commands; null while no band is connected. */
    @Override
    public CmdSend getCmdSender() {
        return ready ? cmdHandler.cmdSender : null;
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice) {
        if (gatt != null) {
            // Asking for the same device again while a GATT object exists does nothing, even
            // mid-connect. A different device closes the old link first.
            if (bluetoothDevice.equals(device)) return;
            close();
        }
        DebugLogger.d(TAG, "connect " + bluetoothDevice.getAddress());
        device = bluetoothDevice;
        userDisconnect = false;
        // autoConnect false makes a direct connection attempt; TRANSPORT_LE forces the LE
        // transport.
        gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    @Override
    public void connect(String address) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        connect(bm.getAdapter().getRemoteDevice(address));
    }

    @Override
    public void disconnect() {
        if (gatt == null) return;
        userDisconnect = true;
        // When ready, disconnect triggers a STATE_DISCONNECTED callback that runs linkDown. Before
        // that point linkDown is called directly, and the flag makes it close the link and report
        // onDeviceDisconnected.
        if (ready) {
            gatt.disconnect();
        } else {
            linkDown(BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public boolean isConnected() {
        return ready;
    }

    @Override
    public BluetoothDevice GetConnectedDevice() {
        return device;
    }

    /** Queues a command; dropped while no band is connected. */
    public void writeCmd(final Command command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when writeCmd is called, so commands posted just
                // before a disconnect are dropped.
                if (!ready) {
                    DebugLogger.e(TAG, "not connected, dropped " + command.tag);
                    return;
                }
                queue.add(command);
                next();
            }
        });
    }

    /** Queues an ENABLE_NOTIFY command whose callback gets every later notification. */
    public void writeCmd(Command.Callback callback, Command command) {
        // The callback also receives error and timeout for plain writes, because execute and
        // timeout use command.callback whatever the command type.
        command.callback = callback;
        writeCmd(command);
    }

    public static String debug(byte[] data) {
        if (data == null) return "null";
        StringBuilder builder = new StringBuilder();
        // Example: {0x0A, (byte) 0xFF} gives "0A FF"; the mask keeps negative bytes from printing
        // sign-extended.
        for (byte b : data) builder.append(String.format("%02X ", b & 0xff));
        return builder.toString().trim();
    }

    private void next() {
        if (current != null || queue.isEmpty() || !ready) return;
        final Command command = queue.poll();
        // current is set before the delay so nothing else starts meanwhile. The run checks
        // identity because linkDown may have cleared or replaced current during the delay.
        current = command;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == command) execute(command);
            }
        }, command.delay);
    }

    @SuppressWarnings("deprecation")
    private void execute(Command command) {
        BluetoothGattService service = gatt.getService(command.serviceUUID);
        BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(command.characteristicUUID);
        boolean started = false;
        if (ch != null && command.type == Command.CommandType.ENABLE_NOTIFY) {
            // Registered before the descriptor write, so the entry stays even if enabling then
            // fails.
            notifyCommands.put(ch.getUuid(), command);
            BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
            // The steps short-circuit, so the first false result (no CCCD, setValue or
            // writeDescriptor failing) marks the command as not started.
            started = gatt.setCharacteristicNotification(ch, true) && cccd != null
                    && cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(cccd);
        } else if (ch != null && command.data != null) {
            ch.setWriteType(command.type == Command.CommandType.WRITE_NO_RESPONSE
                    ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            // Both write types report back through onCharacteristicWrite, which advances the
            // queue.
            started = ch.setValue(command.data) && gatt.writeCharacteristic(ch);
        }
        if (!started) {
            DebugLogger.e(TAG, "could not run " + command.tag);
            if (command.callback != null) command.callback.error(cmdHandler, command, "not started");
            done();
            return;
        }
        // A single shared runnable serves as the timeout for every command; done removes it before
        // the next command starts.
        handler.postDelayed(timeout, TIMEOUT);
    }

    private void done() {
        handler.removeCallbacks(timeout);
        current = null;
        next();
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Command command = current;
            DebugLogger.e(TAG, "timeout " + (command == null ? "" : command.tag));
            if (command != null && command.callback != null && command.callback.timeout(cmdHandler, command)) {
                // A retried command goes to the head so the order is kept. Nothing here limits
                // retries, so a callback that keeps returning true retries indefinitely.
                queue.addFirst(command);
            }
            done();
        }
    };

    /** The link is gone: a disconnect the app asked for, a lost link (reconnects), or a failed connect. */
    private void linkDown(int status) {
        // The previous value separates a lost working link from a connection attempt that never
        // reached ready.
        boolean wasReady = ready;
        ready = false;
        queue.clear();
        current = null;
        handler.removeCallbacks(timeout);
        // A disconnect flagged here or through BLEService's static flag counts as the user's; both
        // flags are reset so the next drop is judged afresh.
        if (userDisconnect || BLEService.UserDisconnectedFlag) {
            userDisconnect = false;
            BLEService.UserDisconnectedFlag = false;
            close();
            if (callbacks != null) callbacks.onDeviceDisconnected();
        } else if (wasReady) {
            if (callbacks != null) callbacks.onLinklossOccur();
            // The GATT object and notifyCommands are kept, and gatt.connect reconnects it. ready
            // returns only after a new service discovery succeeds.
            gatt.connect();
        } else {
            close();
            if (callbacks != null) callbacks.onError("connection failed", status);
        }
    }

    private void close() {
        if (gatt != null) gatt.close();
        gatt = null;
        ready = false;
        notifyCommands.clear();
    }

    private void servicesFound(BluetoothGatt g, int status) {
        // A failed discovery or a band without the service is reported as not supported. The
        // disconnect is marked as the user's so linkDown closes instead of reconnecting.
        if (status != BluetoothGatt.GATT_SUCCESS || g.getService(CmdSender.SERVICE_UUID) == null) {
            if (callbacks != null) callbacks.onDeviceNotSupported();
            userDisconnect = true;
            g.disconnect();
            return;
        }
        ready = true;
        if (callbacks != null) callbacks.onDeviceConnected();
        next();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Events from a GATT object that was already closed or replaced are ignored.
                    if (g != gatt) return;
                    DebugLogger.d(TAG, "state " + newState + " status " + status);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        linkDown(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) servicesFound(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // The write status is not checked; a failed write advances the queue just as a
            // successful one does.
            written(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            written(g);
        }

        private void written(final BluetoothGatt g) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && current != null) done();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            // The value is copied on the Binder thread before posting, so the bytes cannot change
            // before the main thread reads them.
            changed(g, ch, value.clone());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(g, ch, ch.getValue().clone());
        }

        @SuppressWarnings("deprecation")
        private void changed(final BluetoothGatt g, final BluetoothGattCharacteristic ch, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Command command = notifyCommands.get(ch.getUuid());
                    // Notifications on characteristics with no enabling command, or whose command
                    // has no callback, are dropped.
                    if (g != gatt || command == null || command.callback == null) return;
                    // The copied bytes are put back into the characteristic so a callback reading
                    // getValue sees this notification, including when the newer overload delivered
                    // the value separately.
                    ch.setValue(value);
                    command.callback.success(cmdHandler, command, ch);
                }
            });
        }
    };
}
