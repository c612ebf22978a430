/*
 * Stand-in for the campus utility module's Bluetooth LE devices (bath and drinking-water meters, washers, dryers, air
 * conditioners, other metered devices), which can't be had here. Under Robolectric's Bluetooth shadows it advertises
 * its address to LE scans, takes the app's GATT connection (one service: a write and a notify characteristic) and
 * answers the frames (app.ble.core.protocol.Frame's format) that the app writes:
 * 0x01 start → 0x90 its status with a fresh challenge (metered devices in the layout AirStateListener reads, washers
 * and dryers in DeviceListener's); 0x04 the service's rate frame → 0x85, started only when the frame answers the
 * current challenge; 0x02 stop → 0x82, and a metered use's record (order and cost) goes to the service over the
 * device's own uplink (metered by the second); 0x03 consumption parameters → 0x83 settled.
 * A user at the device ends a use with stopAtDevice(): a metered device asks the app to switch it off (0x84), a washer
 * or dryer reports its consumption (0x91), as it does when its time is up; while in use it reports its status (0x90)
 * every half minute. Out of range, a connection attempt fails as
 * the radio's timeout would.
 */
package stub.device;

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
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiConsumer;

public class BleDevice {
    private static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fee2-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final int type, projectId, deviceId;
    private final boolean metered;
    private final BiConsumer<String, Integer> uplink;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private boolean inRange = true;
    private final byte[] challenge = new byte[16];

    private boolean on;
    private String orderNo;
    private int account, rate, limit, seconds;
    private long startedAt;

    /**
     * A device in range: its address, type (4 bath, 5 drinking water, 6 washer, 7 dryer, 9 air conditioner, 255 other),
     * the project and id it was registered with, and its uplink for use records (order number, cost in thousandths).
     */
    public BleDevice(String address, int type, int projectId, int deviceId, BiConsumer<String, Integer> uplink) {
        this.type = type;
        this.projectId = projectId;
        this.deviceId = deviceId;
        this.uplink = uplink;
        metered = type != 6 && type != 7 && type != 8;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName((metered ? "METER" : "ELE") + deviceId);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        main.post(this::advertise);
    }

    public boolean isOn() {
        return on;
    }

    /** Carried away: it no longer advertises, and connections to it fail. */
    public void outOfRange() {
        inRange = false;
    }

    /** The user ends the use at the device. */
    public void stopAtDevice() {
        if (!on) return;
        if (metered && !shadowOf(gatt).isClosed()) send(0x84, new Writer().u(0, 1).u(0, 2));
        else if (metered) meterOff();   // no app to ask: it stops and sends its record itself
        else finish();
    }

    private void advertise() {
        if (!inRange) return;
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
            scan.onLeScan(device, -60, new byte[0]);
        main.postDelayed(this::advertise, 500);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        if (!inRange) {   // no answer: the stack gives up with its usual error
            main.postDelayed(() -> shadowOf(newGatt).getGattCallback().onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED), 1000);
            return;
        }
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                main.post(() -> {   // the write's acknowledgement and the answer come later, as over the air
                    app.onCharacteristicWrite(g, c, status);
                    receive(frame);
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        // only the connection open now hears of it (Robolectric's simulateGattConnectionChange tells every one ever opened)
        main.post(() -> shadowOf(newGatt).getGattCallback().onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private void receive(byte[] f) {
        int len = f.length > 3 ? f[2] & 0xFF : -1, x = 0;
        if ((f[0] & 0xFF) != 0xAA || f.length != len + 4) return;
        for (int i = 1; i < len + 3; i++) x ^= f[i] & 0xFF;
        if (x != (f[len + 3] & 0xFF)) return;   // a garbled frame gets no answer
        Reader r = new Reader(f);
        switch (f[1] & 0xFF) {
            case 0x01:
                status();
                break;
            case 0x04:
                send(0x85, new Writer().u(start(r) ? 0 : 1, 1));
                break;
            case 0x02:
                if (metered) meterOff();
                send(0x82, new Writer().u(0, 1));
                break;
            case 0x03:
                send(0x83, new Writer().u(0, 1));
                break;
            default:
                break;
        }
    }

    /** A metered use ends: its record (order, cost by the second up to the money held) goes to the service. */
    private void meterOff() {
        if (!on) return;
        on = false;
        uplink.accept(orderNo, (int) Math.min(limit, (SystemClock.uptimeMillis() - startedAt) * rate / 60000));
    }

    /** 0x90: idle or in use (and by whom), its project and id, and a new challenge for the next rate frame. */
    private void status() {
        random.nextBytes(challenge);
        byte[] first = java.util.Arrays.copyOfRange(challenge, 0, 8), second = java.util.Arrays.copyOfRange(challenge, 8, 16);
        if (metered) {
            send(0x90, new Writer().u(0, 1).u(on ? 1 : 0, 1).u(projectId, 2).u(projectId, 2).u(deviceId, 2).bytes(first).bytes(second)
                    .u(5, 1).u(type, 1).u(on ? 1 : 0, 1).u(0, 2).str("1"));
        } else {
            int left = on ? (int) Math.max(0, seconds - (SystemClock.uptimeMillis() - startedAt) / 1000) : 0;
            send(0x90, new Writer().u(0, 1).u(on ? 1 : 0, 1).u(deviceId, 2).u(projectId, 2).u(on ? account : 0, 4).bytes(first).bytes(second)
                    .u(type == 6 ? 3 : 4, 4).u(0, 4).u(on ? limit : 0, 4).u(left, 2).str("1"));
        }
    }

    /** The challenge as the app hands it to the service: metered devices the second half's first two bytes in hex, others the XOR of the second half. */
    private String answer() {
        if (metered) return String.format("%02X%02X", challenge[8], challenge[9]);
        int x = 0;
        for (int i = 8; i < 16; i++) x ^= challenge[i];
        return String.valueOf(x & 0xFF);
    }

    /** 0x04: the service's rate for one use; started when it answers this device's challenge and no use runs. */
    private boolean start(Reader r) {
        String answered = r.str(), order = r.str();
        int acc = r.u(4), perMinute = r.u(4), most = r.u(4), time = r.u(2);
        if (on || !answered.equals(answer())) return false;
        random.nextBytes(challenge);   // each challenge starts one use only
        on = true;
        orderNo = order;
        account = acc;
        rate = perMinute;
        limit = most;
        seconds = time;
        startedAt = SystemClock.uptimeMillis();
        if (!metered) {
            main.postDelayed(this::finish, time * 1000L);
            main.postDelayed(this::report, 30000);
        }
        return true;
    }

    /** A washer or dryer in use reports its status every half minute. */
    private void report() {
        if (!on) return;
        status();
        main.postDelayed(this::report, 30000);
    }

    /** A washer or dryer ends its use: its end time, project, id, account, time, the money paid. */
    private void finish() {
        if (!on) return;
        on = false;
        main.removeCallbacksAndMessages(null);
        String end = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date());
        send(0x91, new Writer().u(0, 1).str(end).u(projectId, 2).u(deviceId, 2).u(account, 4).str("").u(seconds, 2)
                .str(String.valueOf(limit)).str("").str("").str(""));
        if (inRange) main.postDelayed(this::advertise, 500);
    }

    private void send(int command, Writer payload) {
        if (notify == null) return;
        byte[] p = payload.out.toByteArray(), f = new byte[p.length + 4];
        f[0] = (byte) 0xAA;
        f[1] = (byte) command;
        f[2] = (byte) p.length;
        System.arraycopy(p, 0, f, 3, p.length);
        int x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i] & 0xFF;
        f[f.length - 1] = (byte) x;
        notify.setValue(f);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    private static class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer u(int value, int bytes) {
            for (int i = bytes - 1; i >= 0; i--) out.write(value >> (8 * i));
            return this;
        }

        Writer bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        Writer str(String s) {
            byte[] b = s.getBytes(StandardCharsets.US_ASCII);
            out.write(b.length);
            return bytes(b);
        }
    }

    private static class Reader {
        final byte[] f;
        int pos = 3;

        Reader(byte[] f) {
            this.f = f;
        }

        int u(int bytes) {
            int v = 0;
            for (int i = 0; i < bytes; i++) v = (v << 8) | (f[pos++] & 0xFF);
            return v;
        }

        String str() {
            int n = u(1);
            pos += n;
            return new String(f, pos - n, n, StandardCharsets.US_ASCII);
        }
    }
}
