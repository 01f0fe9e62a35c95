// Stand-in for the wristband (a BLE peripheral), on Robolectric's Bluetooth shadows; test/run side only.
package com.android.mltcode.blecorelib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The band: a bonded or scannable LE device with the service C2E6FD00 (FD01 and FD03 notify, FD02
 * write). It records every write to FD02 in order and sends, as notifications on FD01 cut into
 * 20-byte pieces, the frames its user hands it: at once ({@link #send}) or when the app writes a
 * frame with a given command id ({@link #answer}). It makes no data of its own.
 */
public class FakeBand {
    public static final UUID SERVICE = UUID.fromString("C2E6FD00-E966-1000-8000-BEF9C223DF6A");
    public static final UUID NOTIFY = UUID.fromString("C2E6FD01-E966-1000-8000-BEF9C223DF6A");
    public static final UUID WRITE = UUID.fromString("C2E6FD02-E966-1000-8000-BEF9C223DF6A");
    public static final UUID WRN = UUID.fromString("C2E6FD03-E966-1000-8000-BEF9C223DF6A");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    /** Every value the app wrote to FD02, in order. */
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    /** The characteristics whose notifications the app turned on. */
    public final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<>());
    private final Map<Integer, List<byte[]>> answers = new HashMap<>();
    private final BluetoothGattService service;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private int frameLeft;

    public FakeBand(String address, String name) {
        this.address = address;
        this.name = name;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notifyCharacteristic(NOTIFY));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic(WRN));
    }

    private static BluetoothGattCharacteristic notifyCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Bluetooth on, the band known by its address; every connectGatt to it reaches the band. */
    public BluetoothDevice install(Context context) {
        BluetoothAdapter adapter = adapter(context);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        return device;
    }

    /** The band is among the phone's bonded devices. */
    public void bonded(Context context) {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter(context)).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
    }

    /** The band's advertisement, for a scanner: flags, the service UUID and the name. */
    public ScanResult scanResult(int rssi) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2);
        adv.write(0x01);
        adv.write(0x06);
        ByteBuffer u = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        u.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        adv.write(17);
        adv.write(0x07);
        adv.write(u.array(), 0, 16);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        adv.write(n.length + 1);
        adv.write(0x09);
        adv.write(n, 0, n.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** When the app writes a frame with this command id, the band sends these frames. */
    public FakeBand answer(int cmdId, byte[]... frames) {
        answers.put(cmdId & 0xff, Arrays.asList(frames));
        return this;
    }

    /** A band frame: 0x9E, checksum of bytes 2.., flags, command, length LE, data. */
    public static byte[] frame(int cmd, int flags, int... data) {
        byte[] f = new byte[6 + data.length];
        f[0] = (byte) 0x9E;
        f[2] = (byte) flags;
        f[3] = (byte) cmd;
        f[4] = (byte) data.length;
        f[5] = (byte) (data.length >> 8);
        for (int i = 0; i < data.length; i++) f[6 + i] = (byte) data[i];
        int sum = 0;
        for (int i = 2; i < f.length; i++) sum += f[i];
        f[1] = (byte) sum;
        return f;
    }

    /** The frames the app wrote, joined from their pieces. */
    public List<byte[]> frames() {
        List<byte[]> out = new ArrayList<>();
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        int need = 0;
        synchronized (written) {
            for (byte[] w : written) {
                if (need == 0) need = 6 + ((w[4] & 0xff) | (w[5] & 0xff) << 8);
                cur.write(w, 0, w.length);
                need -= w.length;
                if (need <= 0) {
                    out.add(cur.toByteArray());
                    cur.reset();
                    need = 0;
                }
            }
        }
        return out;
    }

    /** Sends a frame on FD01 now, in 20-byte notifications; false if the app has not turned them on. */
    public boolean send(byte[] frame) {
        if (!notifying.contains(NOTIFY)) return false;
        BluetoothGattCharacteristic c = service.getCharacteristic(NOTIFY);
        for (int i = 0; i < frame.length; i += 20) {
            byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            main.post(() -> {
                c.setValue(piece);
                appCallback.onCharacteristicChanged(gatt, c, piece);
            });
        }
        return true;
    }

    /** The band goes out of range. */
    public void dropConnection() {
        main.post(() -> shadowOf(gatt).notifyDisconnection(address));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void onNewGatt(BluetoothGatt g) {
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        appCallback = sg.getGattCallback();
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(service.getCharacteristic(NOTIFY));
        sg.allowCharacteristicNotification(service.getCharacteristic(WRN));
        sg.setGattCallback(relay);
        main.post(() -> sg.notifyConnection(address));
    }

    /** A write: recorded; a frame's first piece with an answer makes the band send it. */
    private void onWrite(byte[] value) {
        written.add(value);
        if (frameLeft > 0) {
            frameLeft -= value.length;
            return;
        }
        if (value.length < 6 || value[0] != (byte) 0x9E) return;
        frameLeft = 6 + ((value[4] & 0xff) | (value[5] & 0xff) << 8) - value.length;
        List<byte[]> frames = answers.get(value[3] & 0xff);
        if (frames != null) for (byte[] f : frames) send(f);
    }

    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) notifying.clear();
            main.post(() -> appCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID ch = d.getCharacteristic().getUuid();
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(ch);
            else notifying.remove(ch);
            main.post(() -> appCallback.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            main.post(() -> appCallback.onCharacteristicWrite(g, c, status));
            if (WRITE.equals(c.getUuid())) onWrite(v);
        }
    };
}
