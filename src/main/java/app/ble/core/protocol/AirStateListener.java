/*
 * Callbacks that BluetoothUtil makes, one per reply command, with the payload fields decoded in
 * parameter order. The first boolean of each is true when the frame's first payload byte is 0.
 */
package app.ble.core.protocol;

/** 空调 / 水表设备的回复 (见 Frame). */
public interface AirStateListener {
    void onDeviceInfo(boolean result, String balance, int tradeCount, int orderState, int totalTimeSeconds, String orderId,
                      int cardType, String tradeDate, String cardNo, String sysCode, String keyAscii);

    void onTradeStarted(boolean result);

    void onTradeFinished(boolean result);

    void onPowerChanged(boolean result, int power);

    void onConnectResult(boolean success);

    /**
     * payload1 and challenge hold 8 bytes each, padded with zeros when the frame is short.
     */
    void onDeviceStatus(boolean success, int result, int prjID, int ownerProjectId, int deviceID, byte[] payload1,
                        byte[] challenge, int centerType, int deviceSubType, int state, int power, String protocolType);

    void onSwitchResult(boolean success);
}
