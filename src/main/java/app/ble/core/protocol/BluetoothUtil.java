/*
 * Decodes reply frames from the Bluetooth link and hands them to one AirStateListener. initialize
 * stores the listener and registers a single static receiver with BluetoothManager.
 * BluetoothManager then delivers each frame on the main thread, where it is parsed and routed by a
 * switch on its command.
 */
package app.ble.core.protocol;

import android.util.Log;

import app.ble.core.BluetoothManager;

/** 把设备发来的帧解析后交给 AirStateListener. */
public class BluetoothUtil {
    /**
     * One listener at a time: a later initialize replaces it, and frames that arrive while it is
     * null are dropped.
     */
    private static AirStateListener listener;

    private static final BluetoothManager.Receiver receiver = new BluetoothManager.Receiver() {
        @Override
        public void onReceive(byte[] data) {
            Frame f = Frame.parse(data);
            // Frames with a wrong head, a short length or a bad check byte parse to null and are
            // ignored.
            if (f == null || listener == null) return;
            switch (f.command) {
                case 0x81: listener.onTradeStarted(f.flag()); break;
                case 0x82: listener.onTradeFinished(f.flag()); break;
                case 0x83: listener.onSwitchResult(f.flag()); break;
                case 0x84: listener.onPowerChanged(f.flag(), f.u(2)); break;
                case 0x85: listener.onConnectResult(f.flag()); break;
                case 0x90:
                    // Java evaluates arguments left to right and each read advances the frame
                    // cursor, so this call fixes the layout: flag, then 1, 2, 2, 2, 8, 8, 1, 1, 1
                    // and 2 bytes, then a length-prefixed string.
                    listener.onDeviceStatus(f.flag(), f.u(1), f.u(2), f.u(2), f.u(2), f.bytes(8), f.bytes(8),
                            f.u(1), f.u(1), f.u(1), f.u(2), f.str());
                    break;
                case 0x91:
                    listener.onDeviceInfo(f.flag(), f.str(), f.u(4), f.u(1), f.u(4), f.str(), f.u(1), f.str(),
                            f.str(), f.str(), f.str());
                    break;
                // Unknown commands, including the phone-side ones, are ignored.
                default:
                    break;
            }
        }
    };

    public static void initialize(AirStateListener l) {
        listener = l;
        BluetoothManager.addReceiver(receiver);
    }

    public static void logBytes(byte[] data) {
        Log.d("BluetoothUtil", ByteUtil.toHexString(data));
    }
}
