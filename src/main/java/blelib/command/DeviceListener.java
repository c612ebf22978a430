/*
 * Callbacks for parsed device replies: BleUtils calls exactly one of them per recognised frame,
 * chosen by its command byte, and passes the frame's flag as status.
 */
package blelib.command;

/** 洗衣 / 吹风 / 充电设备的回复 (见 app.ble.core.protocol.Frame). */
public interface DeviceListener {
    void onConsumeInfo(boolean status, String surplus, int projectID, int devID, int groupID, String operator,
                       int timeLimit, String money, String msg, String operatorPassword, String IC);

    /**
     * The parameters mirror the order in which BleUtils reads the 0x90 frame, so reordering either
     * side mismatches the values.
     */
    void onDeviceInfo(boolean status, int userSign, int devId, int projectId, int accId, byte[] random, byte[] userPsw,
                      int surplus, int consume, int money, int timeLimit, String protocolType);

    void onStartResult(boolean status);

    void onDeviceReady(boolean status);

    void onCloseAck(boolean status);

    void onReadResult(boolean status, int statusCode);

    void onSettled(boolean status);
}
