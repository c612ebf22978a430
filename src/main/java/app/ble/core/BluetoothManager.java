/*
 * Keeps one GATT connection to a device and turns its events into Handler messages and receiver
 * callbacks. connect closes any earlier link, reports connecting and opens a new one. The callback
 * then discovers services, takes the first writable and the first notifying characteristic,
 * enables notifications, and only then reports connected; after that, write can send frames. Each
 * notification goes to the page Handler as what 2 and, on the main thread, to every registered
 * Receiver. The state field is written both by calls from the app and by the GATT callbacks.
 */
package app.ble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 与设备的蓝牙 (GATT) 连接, 全局一个. 状态变化以 Handler 消息 what 1 (arg1: 2 连接中, 3 已连接, 4 断开, 5 失败)
 * 发给页面, 设备发来的数据以 what 2 (obj = byte[]) 发出, 并交给各协议解析器.
 */
public class BluetoothManager {
    /**
     * Values sent as arg1 of what-1 messages. STATE_NONE is set only by disconnect, which sends no
     * message, so pages never receive 0.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_LOST = 4;
    public static final int STATE_FAILED = 5;
    /**
     * Standard client configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE to it asks the
     * device to push notifications, while setCharacteristicNotification alone only enables them on
     * the phone side.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** 收到一帧数据的解析器. */
    public interface Receiver {
        void onReceive(byte[] data);
    }

    private static BluetoothManager instance;
    /**
     * Static and shared by every caller. All access locks on the list itself, both when adding and
     * when copying it for dispatch.
     */
    private static final List<Receiver> receivers = new ArrayList<>();
    /**
     * Bound to the main looper, so receivers run on the main thread whatever thread delivers the
     * GATT callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single page handler. While it is null, state changes and data are not reported;
     * setHandler replaces any earlier one.
     */
    private Handler handler;
    private int state = STATE_NONE;
    private BluetoothGatt gatt;
    /**
     * Chosen during service discovery and cleared on disconnect, so write fails until a new
     * discovery completes.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /**
     * Duplicates by equals are ignored, so a receiver registered twice still gets each frame once.
     */
    public static void addReceiver(Receiver receiver) {
        synchronized (receivers) {
            if (!receivers.contains(receiver)) receivers.add(receiver);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getState() {
        return state;
    }

    private void setState(int newState) {
        state = newState;
        // Example: connect sends what 1, arg1 2, arg2 -1; arg2 carries nothing.
        if (handler != null) handler.obtainMessage(1, newState, -1).sendToTarget();
    }

    public void connect(BluetoothDevice device) {
        // Closing any earlier link first keeps at most one gatt open at a time.
        disconnect();
        setState(STATE_CONNECTING);
        // connectGatt does not use the context for a direct connection
        gatt = device.connectGatt(null, false, callback);
        // A null gatt means the request could not be started, so failure is reported at once
        // instead of waiting for a callback.
        if (gatt == null) setState(STATE_FAILED);
    }

    public void disconnect() {
        if (gatt != null) {
            // disconnect drops the link and close releases the client; nulling the field makes
            // later calls see no connection.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        // Set directly, so unlike setState no message reaches the page handler.
        state = STATE_NONE;
    }

    /** 写一帧到设备; 未连接时返回 false. */
    public boolean write(byte[] frame) {
        // Three things are needed: a gatt, a discovered write characteristic and a finished setup.
        // Without any of them nothing is sent and false is returned.
        if (gatt == null || writeCharacteristic == null || state != STATE_CONNECTED) return false;
        writeCharacteristic.setValue(frame);
        // True means the write was started, not that the device received it.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // State stays connecting; setup continues in onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop after setup finished is reported as lost (4); a drop during connecting or
                // discovery is reported as failed (5).
                setState(state == STATE_CONNECTED ? STATE_LOST : STATE_FAILED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            // Scans every service in order and keeps the first match of each kind; one
            // characteristic may serve as both.
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) writeCharacteristic = c;
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) notify = c;
                }
            }
            // Fails when discovery did not succeed or either characteristic is missing. A write
            // characteristic picked in the loop stays set, but write still refuses because the
            // state is not connected.
            if (status != BluetoothGatt.GATT_SUCCESS || writeCharacteristic == null || notify == null) {
                setState(STATE_FAILED);
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // When the descriptor write starts, onDescriptorWrite reports connected later.
                // Without the descriptor, or if its write cannot start, the link is reported
                // connected right away.
                if (g.writeDescriptor(descriptor)) return;
            }
            setState(STATE_CONNECTED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Only the client configuration descriptor completes setup, and only while still
            // connecting, so a later write of it does not resend connected.
            if (CCC_DESCRIPTOR.equals(d.getUuid()) && state == STATE_CONNECTING) setState(STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Older Android versions call this overload; both overloads end in received.
            received(c.getValue());
        }

        // Android 13 and later hand the value over with the notification
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            received(value);
        }

        private void received(final byte[] data) {
            if (data == null) return;
            // The page handler gets the same array instance that the receivers get.
            if (handler != null) handler.obtainMessage(2, data).sendToTarget();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Copying under the lock lets receivers be added during dispatch without a
                    // ConcurrentModificationException, and the lock is not held while receivers
                    // run.
                    List<Receiver> copy;
                    synchronized (receivers) {
                        copy = new ArrayList<>(receivers);
                    }
                    for (Receiver r : copy) r.onReceive(data);
                }
            });
        }
    };
}
