/*
 * Stand-in for a hot-water valve, a Bluetooth LE device that can't be had here. Under Robolectric's Bluetooth
 * shadows it advertises its address to LE scans, takes the app's GATT connection (service ff12, write ff01, notify
 * ff04 with its 2902 descriptor) and answers the frames the app's valve drivers write: an init frame (0x01) gets a
 * challenge (0x81 + 16 bytes, AES under the key derived from its address); a command (0x09 + 16 bytes under that
 * challenge, byte 15 the checksum) gets its answer (0x89 + 16 bytes under the challenge). It speaks both command sets
 * (0xf0 status / 0xf1 open or close, and 0xe3 status / 0xe1 open / 0xe2 close with the use record) and keeps its
 * state: open or closed, who opened it, the money paid in, the water used (one hundredth a second while open) and
 * the last use's record. Prepaid money that runs out closes it and reports the close (0xf2).
 */
package stub.valve;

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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WaterValve {
    private static final UUID SERVICE = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private byte[] challenge;
    private boolean on = true;

    private boolean open;
    private long user, cardCode, prepaid, used, openedAt;   // money in hundredths
    private int wallet, idNo, cardType;
    private final byte[] record = new byte[52];

    /** A valve in range, with its Bluetooth address (e.g. "C1:02:03:04:05:06"). */
    public WaterValve(String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        main.post(this::advertise);
    }

    /** The id the pages use for it: its address without colons. */
    public String bleId() {
        return address.replace(":", "");
    }

    public boolean isOpen() {
        return open;
    }

    /** Switched off: it stops advertising. */
    public void off() {
        on = false;
    }

    private void advertise() {
        if (!on) return;
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
            scan.onLeScan(device, -60, new byte[0]);
        main.postDelayed(this::advertise, 200);
    }

    /** The app connects: offer the service, hear its writes, tell it the link is up. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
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
                main.post(() -> {   // the write's acknowledgement comes later, as over the air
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
        main.post(() -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private void receive(byte[] frame) {
        if (frame.length != 17) return;
        if (frame[0] == 0x01) {
            challenge = new byte[16];
            random.nextBytes(challenge);
            send(0x81, aes(Cipher.ENCRYPT_MODE, challenge, key()));
            return;
        }
        if (frame[0] != 0x09 || challenge == null) return;
        byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 1, 17), challenge);
        if (checksum(plain) != (plain[15] & 0xff)) return;   // a garbled command gets no answer
        for (byte[] reply : answer(plain)) send(0x89, aes(Cipher.ENCRYPT_MODE, reply, challenge));
    }

    private List<byte[]> answer(byte[] p) {
        List<byte[]> replies = new ArrayList<>();
        byte[] r = new byte[16];
        replies.add(r);
        r[0] = p[0];
        switch (p[0] & 0xff) {
            case 0xf0:   // status for an account: its wallet, and 0 closed / 1 open for it / 2 open for another
                r[2] = (byte) (open && user == read(p, 1, 4) ? wallet : 0);
                r[5] = (byte) status(read(p, 1, 4));
                break;
            case 0xf1:   // open (Type 1) with the money paid in, or close and report the money used
                if (p[13] == 1) {
                    r[1] = (byte) (open ? 2 : 1);
                    if (!open) start(read(p, 1, 3), read(p, 4, 4), p[8], p[12], p[13], read(p, 9, 3));
                } else if (status(read(p, 4, 4)) != 1) {
                    r[1] = 2;
                } else {
                    stop();
                    r[1] = 1;
                    write(r, 2, used, 3);
                }
                break;
            case 0xe3:   // status, and whether a use record waits to be fetched
                r[1] = (byte) status(read(p, 1, 4));
                r[2] = (byte) (read(record, 3, 4) == read(p, 1, 4) ? 1 : 0);
                break;
            case 0xe1:   // open: the amount the account may use is its accumulated sum
                r[1] = (byte) (open ? 2 : 1);
                if (!open) start(read(p, 1, 3), read(p, 4, 4), p[8], p[9], p[10], read(p, 11, 3));
                break;
            case 0xe2:   // close: the card's close report, then the use record in four parts
                if (open) stop();
                replies.set(0, closeReport(0xe4));
                for (int part = 1; part <= 4; part++) {
                    byte[] chunk = new byte[16];
                    chunk[0] = (byte) 0xe2;
                    chunk[1] = (byte) part;
                    System.arraycopy(record, (part - 1) * 13, chunk, 2, 13);
                    replies.add(chunk);
                }
                break;
            default:
                r[1] = 2;
        }
        return replies;
    }

    private int status(long account) {
        return !open ? 0 : user == account ? 1 : 2;
    }

    private void start(long card, long account, int walletNum, int id, int type, long money) {
        open = true;
        cardCode = card;
        user = account;
        wallet = walletNum;
        idNo = id;
        cardType = type;
        prepaid = money;
        used = 0;
        openedAt = SystemClock.uptimeMillis();
        main.postDelayed(this::runOut, money * 1000);
    }

    /** Closes, meters the water used and keeps the use's record. */
    private void stop() {
        open = false;
        main.removeCallbacksAndMessages(null);
        used = Math.min(prepaid, (SystemClock.uptimeMillis() - openedAt) / 1000);
        Arrays.fill(record, (byte) 0);
        write(record, 0, cardCode, 3);
        write(record, 3, user, 4);
        record[7] = (byte) wallet;
        record[8] = (byte) idNo;
        record[9] = (byte) cardType;
        write(record, 10, used, 4);
        write(record, 14, (SystemClock.uptimeMillis() - openedAt) / 1000, 4);
        if (on) main.postDelayed(this::advertise, 200);
    }

    /** The money paid in is used up: the valve closes by itself and says so. */
    private void runOut() {
        if (!open) return;
        stop();
        if (challenge != null) send(0x89, aes(Cipher.ENCRYPT_MODE, closeReport(0xf2), challenge));
    }

    /** 0xf2: money used at 7, status at 10; 0xe4: card code, account, wallet, id, money left. */
    private byte[] closeReport(int kind) {
        byte[] r = new byte[16];
        r[0] = (byte) kind;
        if (kind == 0xf2) {
            write(r, 7, used, 3);
            r[10] = 1;
        } else {
            write(r, 1, cardCode, 3);
            write(r, 4, user, 4);
            r[8] = (byte) wallet;
            r[9] = (byte) idNo;
            write(r, 10, prepaid - used, 4);
        }
        return r;
    }

    private void send(int kind, byte[] body) {
        byte[] frame = new byte[17];
        frame[0] = (byte) kind;
        System.arraycopy(body, 0, frame, 1, 16);
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** The key for the challenge: the address's six bytes (last first), then their sums and differences. */
    private byte[] key() {
        String hex = bleId();
        byte[] s = new byte[6];
        for (int i = 0; i < 6; i++) s[i] = (byte) Integer.parseInt(hex.substring(10 - 2 * i, 12 - 2 * i), 16);
        byte[] key = Arrays.copyOf(s, 16);
        for (int i = 0; i < 5; i++) {
            key[6 + i] = (byte) (s[i] + s[i + 1]);
            key[11 + i] = (byte) (s[i] - s[i + 1]);
        }
        return key;
    }

    private static int checksum(byte[] plain) {
        int sum = 0;
        for (int i = 0; i < 15; i++) sum += plain[i] & 0xff;
        return sum & 0xff;
    }

    private static long read(byte[] data, int at, int len) {
        long n = 0;
        for (int i = 0; i < len; i++) n |= (long) (data[at + i] & 0xff) << (8 * i);
        return n;
    }

    private static void write(byte[] data, int at, long n, int len) {
        for (int i = 0; i < len; i++) data[at + i] = (byte) (n >> (8 * i));
    }

    private static byte[] aes(int mode, byte[] block, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
