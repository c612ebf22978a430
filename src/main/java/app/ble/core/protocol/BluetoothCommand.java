package app.ble.core.protocol;

import app.ble.core.BluetoothManager;

/** 发给设备的命令 (见 Frame). */
public class BluetoothCommand {
    /** 开启 (开始用水 / 开机); on = 需要应答. */
    public static boolean sendOn(BluetoothManager manager, boolean ack) {
        return manager.write(Frame.build(0x01, new byte[]{(byte) (ack ? 1 : 0)}));
    }

    /** 关闭 (结束 / 关机). */
    public static boolean sendOff(BluetoothManager manager, boolean ack) {
        return manager.write(Frame.build(0x02, new byte[]{(byte) (ack ? 1 : 0)}));
    }
}
