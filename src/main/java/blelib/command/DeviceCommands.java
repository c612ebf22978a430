/*
 * Sends commands to a connected device. start and stop delegate to BluetoothCommand, and
 * sendConsumeParams packs its arguments into a frame with command 0x03 and writes it.
 */
package blelib.command;

import java.io.IOException;

import app.ble.core.BluetoothManager;
import app.ble.core.protocol.BluetoothCommand;
import app.ble.core.protocol.Frame;

/** 发给洗衣 / 吹风 / 充电设备的命令 (见 app.ble.core.protocol.Frame). */
public class DeviceCommands {
    public static boolean start(BluetoothManager connection, boolean ack) {
        return BluetoothCommand.sendOn(connection, ack);
    }

    public static boolean stop(BluetoothManager connection, boolean ack) {
        return BluetoothCommand.sendOff(connection, ack);
    }

    /** 消费参数: 余额, 项目, 设备, 用户组, 时长; 未连接时抛 IOException. */
    public static void sendConsumeParams(BluetoothManager connection, boolean ack, String surplus, int projectID,
                                         int devID, int groupID, int timeLimit) throws IOException {
        // Fields go in a fixed order: ack as 1 or 0, surplus, project, device, group, then time
        // limit.
        byte[] payload = new Frame.Writer().u(ack ? 1 : 0, 1).str(surplus).u(projectID, 2).u(devID, 2)
                .u(groupID, 1).u(timeLimit, 2).toBytes();
        // A false result from write becomes an IOException, so callers must catch it rather than
        // check a return value.
        if (!connection.write(Frame.build(0x03, payload))) {
            throw new IOException("not connected");
        }
    }
}
