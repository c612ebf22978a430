/*
 * Drives one valve model over the shared BLE connector. Each request entry point stores the page's
 * card or account values and starts an exchange. When the device's challenge arrives, buildCommand
 * turns the stored values into an encrypted 17-byte frame headed 0x09. Replies come back through
 * onResult, which parses them by request code into JSON for a page callback; a reply starting 0xE4
 * is always reported as card info. Flow chunks from the close exchange collect in a 49-byte buffer
 * until four have arrived.
 */
package app.valve;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AltBleDriver extends BleDriver {
    private String cardCode;  //卡类别编号
    private String accNum;    //客户账号
    private String walletNum; //钱包号
    private String idNo;      //身份标识
    private String cardType; //卡状态
    private String sumCountDb;  //累计量
    /**
     * Flow chunks land in 13-byte slots; the buffer is kept across rounds and sent as Base64 once
     * four chunks are counted.
     */
    private byte[] transactionBuffer = new byte[49];
    private int frameCount = 0;

    public  AltBleDriver(WebView webView){
        super(webView);
    }

    /**
     *生成支付帧
     * @param challenge 16字节 随机数
     * @return payFrame
     */
    private byte[] buildPaymentRequest(byte[] challenge){
        byte[] frame = new byte[17];
        frame[0] = 0x09;

        // Plaintext layout, numbers low byte first: [0] 0xE1, [1..3] card code, [4..7] account,
        // [8] wallet, [9] identity, [10] card state, [11..13] accumulated amount, [15] checksum
        // from encryptPayload. Each value must parse as a number or parsing throws. Wider values
        // keep only their low bytes, so card code 16909060 (0x01020304) goes out as 04 03 02.
        byte[] command = new byte[16];
        command[0] = (byte) 0xe1;
        byte[] cardCodeByte = toBytes(Long.parseLong(cardCode), 3);
        System.arraycopy(cardCodeByte, 0, command, 1, cardCodeByte.length);
        int offset = 1 + cardCodeByte.length;

        //客户号用4个字节
        byte[] accNumByte = toBytes(Long.parseLong(accNum), 4);
        System.arraycopy(accNumByte, 0, command, offset, accNumByte.length);
        offset += accNumByte.length;

        //钱包号1个字节
        command[offset++] = (byte)Integer.parseInt(walletNum);

        //身份标志1个字节
        command[offset++] = (byte)Integer.parseInt(idNo);

        //卡状态 1个字节
        command[offset++] = (byte)Integer.parseInt(cardType);

        //累计量3个字节
        byte[] sumCountDbByte = toBytes(Integer.parseInt(sumCountDb), 3);
        System.arraycopy(sumCountDbByte, 0, command, offset, sumCountDbByte.length);
        encryptPayload(command, frame, challenge);
        return frame;
    }

    /**
     *解析身份确认帧
     * @param data len=17
     */
    private JSONObject parseCardInfo(byte[] data)throws JSONException{
        // Reads the 0xE4 frame at offsets 1..3, 4..7, 8, 9 and 10..13, low byte first; the locals
        // shadow the fields, which stay unchanged.
        JSONObject json = new JSONObject();
        //卡类别标志3个字节
        long cardCode = readUnsigned(data,1,3);
        //客户号4个字节
        long number = readUnsigned(data, 4, 4);
        //钱包号码 1个字节
        int walletNum = data[8]&0xff;
        //身份标志 1个字节
        int idNo = data[9]&0xff;
        //余量4个字节
        float remain = readUnsigned(data,10,4);

        json.put("CardCode", cardCode);
        json.put("AccNum", number);
        json.put("WalletNum", walletNum);
        // Balance is in hundredths: raw 12345 becomes 123.45.
        json.put("Money", remain/100);
        json.put("IDNo", idNo);
        return json;
    }

    /**
     *解析支付响应帧
     * @param data len=17
     */
    private JSONObject parseMoney(byte[] data)throws JSONException{
        JSONObject json = new JSONObject();
        int status = data[1] & 0xff;
        //payedMoney 4个字节 低位在前 高位在后
        long payedMoney = readUnsigned(data,2, 4);
        json.put("Status", status);
        // Paid amount is in hundredths and sent as a string, so raw 250 becomes "2.5".
        json.put("Money", payedMoney / 100f + "");
        return json;
    }

    /**
     *解析设备状态响应帧
     * @param data len=17
     */
    private JSONObject parseStatus(byte[] data)throws JSONException{
        JSONObject json = new JSONObject();
        long status = data[1] & 0xff;
        long isHistory = data[2] & 0xff;
        json.put("Status", status + "");
        json.put("IsHistory", isHistory + "");
        return json;
    }

    /**
     *生成关闭阀门的命令字
     * @param challenge 随机数
     * @return closeFrame
     */
    private byte[] buildValveCloseFrame(byte[] challenge){
        byte[] frame = new byte[17];
        frame[0] = 0x09;

        byte[] command = new byte[16];
        byte cmdByte = (byte) 0xe2;
        command[0] = cmdByte;
        // Byte 15 holds the checksum of bytes 0..14; encryptPayload writes the same value before
        // encrypting.
        command[15] = (byte) CipherUtil.checksum(command, 15);
        encryptPayload(command, frame, challenge);

        return frame;
    }

    /**
     *生成向gatt发起请求的命令字
     */
    private byte[] buildStatusQuery(byte[] challenge) {
        byte[] frame = new byte[17];
        frame[0] = 0x09;

        byte[] command = new byte[16];
        command[0] = (byte) 0xE3;
        // Uses the account stored by the last onStatusRequest.
        byte[] accNumByte = toBytes(Long.parseLong(accNum), 4);
        System.arraycopy(accNumByte, 0, command, 1, accNumByte.length);

        encryptPayload(command, frame, challenge);
        return frame;
    }

    /**
     *获取流转Json组
     */
    private JSONObject getTransactionFlow()throws JSONException{
        JSONObject json = new JSONObject();
        json.put("transcationFlowStr", Base64.encodeToString(transactionBuffer, Base64.DEFAULT));
        return json;
    }

    /**
     *追加一段流水数据，每帧13个字节
     * @param data len=17
     */
    private void appendFlowChunk(byte[] data){
        if (data.length <= 2) {
            return;
        }
        // Byte 1 is a 1-based chunk index: 1..4 map to offsets 0, 13, 26 and 39, while 0 or 5 and
        // above are dropped without counting. Index 4 copies only min(13, 49-39) = 10 bytes. A
        // repeated index overwrites its slot and still counts.
        int frameIndex = data[1] & 0xff;
        int fillEndIndex = (frameIndex - 1) * 13;
        if (frameIndex < 1 || fillEndIndex >= transactionBuffer.length) {
            return;
        }
        frameCount++;
        int len = Math.min(13, Math.min(transactionBuffer.length - fillEndIndex, data.length - 2));
        System.arraycopy(data, 2, transactionBuffer, fillEndIndex, len);
    }

    @Override
    public void onStatusRequest(HashMap<String, String> map) {
        // Stored values are read only when the challenge arrives, so they must be set before
        // startRequest.
        accNum = map.get("AccNum");
        startRequest(BleConnector.REQ_STATE_DEVICE);
    }

    @Override
    public void onNoop(HashMap<String, String> map) {
        // buildCommand answers REQ_TIMEOUT with the 0xE2 close frame.
        startRequest(BleConnector.REQ_TIMEOUT);
    }

    @Override
    public void onValveRequest(HashMap<String, String> map) {
        cardCode = map.get("CardCode");
        accNum = map.get("AccNum");
        walletNum = map.get("WalletNum");
        idNo = map.get("IDNo");
        cardType = map.get("Type");
        sumCountDb = map.get("sumCountDb");
        startRequest(BleConnector.REQ_STATE_VALVE);
    }

    @Override
    byte[] buildCommand(int requestCode, byte[] challenge) {
        // Unlisted codes such as REQ_GATT_CONNECT_STATE yield null, and the connector then writes
        // nothing.
        byte[] command = null;
        switch (requestCode){
            case BleConnector.REQ_STATE_VALVE:
                command = buildPaymentRequest(challenge);
                break;
            case BleConnector.REQ_STATE_DEVICE:
                command = buildStatusQuery(challenge);
                break;
            case BleConnector.REQ_TIMEOUT:
                command = buildValveCloseFrame(challenge);
                break;
        }
        return command;
    }

    @Override
    void onResult(int requestCode, boolean success, byte[] data, String msg) {
        JSONObject jsonObject = null;
        String tempCallBackName = "";
        String status = "1";
        try{
            // A card-info frame takes precedence over requestCode and success. It goes to
            // sendValveClose with code "1" and skips the common callback.
            if (data != null && (data[0] & 0xff) == 0xe4) {
                jsonObject = parseCardInfo(data);
                callJs("1", jsonObject, "关阀成功", "sendValveClose");
                return;
            }
            // Callback names are set before parsing, so a parse exception still leads to a
            // callback with null data.
            switch (requestCode) {
                case BleConnector.REQ_STATE_VALVE:
                    tempCallBackName = "sendWaterResult";
                    if (success) {
                        jsonObject = parseMoney(data);
                    }
                    break;
                case BleConnector.REQ_STATE_DEVICE:
                    tempCallBackName = "sendDeviceStatus";
                    if (success) {
                        jsonObject = parseStatus(data);
                    }
                    break;
                case BleConnector.REQ_TIMEOUT:
                    // Successful chunks stay silent until the fourth. A failure reports the flow
                    // callback at once with status "2" and no data, leaving the count unchanged.
                    if (success) {
                        appendFlowChunk(data);
                        //收齐4帧后回调流水数据
                        if (frameCount == 4) {
                            jsonObject = getTransactionFlow();
                            frameCount = 0;
                            tempCallBackName = "TranscationFlowCallback";
                        }
                    } else {
                        tempCallBackName = "TranscationFlowCallback";
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // An empty name means nothing to report yet.
        if (!TextUtils.isEmpty(tempCallBackName)) {
            if (!success) {
                status = "2";
            }
            callJs(status, jsonObject, msg, tempCallBackName);
        }
    }
}
