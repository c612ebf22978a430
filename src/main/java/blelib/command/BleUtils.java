/*
 * Turns incoming device frames into DeviceListener calls. attach stores a single static listener
 * and registers the shared receiver with BluetoothManager. Each received frame is then parsed and
 * routed by its command byte to exactly one callback.
 */
package blelib.command;

import android.util.Log;

import app.ble.core.BluetoothManager;
import app.ble.core.protocol.ByteUtil;
import app.ble.core.protocol.Frame;

/** 把设备发来的帧解析后交给 DeviceListener. */
public class BleUtils {
    private static DeviceListener listener;

    private static final BluetoothManager.Receiver receiver = new BluetoothManager.Receiver() {
        @Override
        public void onReceive(byte[] data) {
            Frame f = Frame.parse(data);
            // Frames that fail to parse, or that arrive while no listener is set, are dropped.
            if (f == null || listener == null) return;
            switch (f.command) {
                case 0x81: listener.onStartResult(f.flag()); break;
                case 0x82: listener.onCloseAck(f.flag()); break;
                case 0x83: listener.onSettled(f.flag()); break;
                case 0x84: listener.onReadResult(f.flag(), f.u(2)); break;
                case 0x85: listener.onDeviceReady(f.flag()); break;
                case 0x90:
                    // Java evaluates arguments left to right, so the f reads run in the listed
                    // order, and that order must match the parameters of onDeviceInfo.
                    listener.onDeviceInfo(f.flag(), f.u(1), f.u(2), f.u(2), f.u(4), f.bytes(8), f.bytes(8),
                            f.u(4), f.u(4), f.u(4), f.u(2), f.str());
                    break;
                case 0x91:
                    listener.onConsumeInfo(f.flag(), f.str(), f.u(2), f.u(2), f.u(4), f.str(), f.u(2), f.str(),
                            f.str(), f.str(), f.str());
                    break;
                // Command codes without a case are ignored silently.
                default:
                    break;
            }
        }
    };

    public static void attach(DeviceListener l) {
        // The field is static, so a later attach replaces the listener for all frames received
        // after it.
        listener = l;
        BluetoothManager.addReceiver(receiver);
    }

    public static void logData(byte[] data) {
        Log.d("BleUtils", ByteUtil.toHexString(data));
    }
}
