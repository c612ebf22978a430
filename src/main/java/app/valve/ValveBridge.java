/*
 * Turns web requests into 17-byte valve frames and reports the replies back to the page.
 * onStatusRequest and onValveRequest copy map values into fields and call startRequest with type
 * 1001 or 1002. Given that type and the received bytes, buildCommand builds a frame from the
 * stored fields, and onResult routes reply bytes to handlers that send JSON through callJs. The
 * handlers read payType, so a request's fields must stay set until its reply has been handled.
 */
package app.valve;

import android.webkit.WebView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阀门
 */

public class ValveBridge extends BleDriver {

    /**
     * These fields hold the values from the last web map and stay until the next request
     * overwrites them. openTime is filled from the CloseTime key.
     */
    private String cardCode, accountNumber, IDNo, walletNumber, moneyNum, payType, openTime;

    public ValveBridge(WebView mWebView) {
        super(mWebView);
    }

    @Override
    public void onNoop(HashMap<String, String> webData) {
    }

    @Override
    public void onStatusRequest(HashMap<String, String> webData) {
        accountNumber = webData.get("AccNum");
        startRequest(1001);
    }

    @Override
    public void onValveRequest(HashMap<String, String> webData) {
        cardCode = webData.get("CardCode");
        accountNumber = webData.get("AccNum");
        walletNumber = webData.get("WalletNum");
        moneyNum = webData.get("Money");
        IDNo = webData.get("IDNo");
        payType = webData.get("Type");
        openTime = webData.get("CloseTime");
        startRequest(1002);
    }

    /**
     * Type 1001 (from onStatusRequest) and type 1002 (from onValveRequest) build from the stored
     * fields, and 1004 builds the 0xf2 frame. Any other type returns null. recvData is passed to
     * each builder as its key.
     */
    @Override
    byte[] buildCommand(int reqType, byte[] recvData) {
        byte[] sendData;
        switch (reqType) {
            case 1001:
                sendData = buildInquery(recvData, accountNumber);
                return sendData;
            case 1002:
                sendData = buildCharge(recvData, cardCode, accountNumber, walletNumber, moneyNum, IDNo, payType, openTime);
                return sendData;
            case 1004:
                sendData = buildAck(recvData);
                return sendData;
            default:
                return null;
        }
    }

    @Override
    void onResult(int reqType, boolean ok, byte[] data, String msg) {
        // The first reply byte is checked before the request type: (byte) 0xf2 reads as -14, so it
        // is masked to 242 first. A reply that starts with it goes to handleCloseValve whatever
        // type was sent.
        if (ok) {
            boolean isValveClose = (data[0] & 0xff) == 0xf2;
            if (isValveClose) {
                handleCloseValve(data);
                return;
            }
            switch (reqType) {
                case 1001:
                    handleInquery(data);
                    break;
                case 1002:
                    handleOpenCloseValve(data);
                    break;
                default:
                    break;
            }
        } else {
            // Failures for type 1001 go to sendDeviceStatus. Any other type goes to
            // sendWaterResult, with an open or close message chosen by whether payType is "1".
            if (reqType == 1001) {
                callJs("2", "", AppHelper.getStringRes(R.string.check_status_failed) + ": " + msg, "sendDeviceStatus");
            } else {
                callJs("2", "", (payType.equals("1") ? AppHelper.getStringRes(R.string.open_valve_failed) : AppHelper.getStringRes(R.string.close_valve_failed)) + ": " + msg, "sendWaterResult");
            }
        }
    }

    /**
     * Byte 0 of the frame is 9. The 16-byte payload starts with 0xf0, carries the account number
     * in bytes 1 to 4 and leaves the rest zero.
     */
    private byte[] buildInquery(byte[] key, String accNum) {
        byte[] sendData = new byte[17];
        sendData[0] = 9;
        byte[] data = new byte[16];
        data[0] = (byte) 0xf0;
        byte[] b = toBytes(Long.parseLong(accNum), 4);
        System.arraycopy(b, 0, data, 1, b.length);
        encryptPayload(data, sendData, key);
        return sendData;
    }

    private void handleInquery(byte[] data) {
        int walletId = data[2] & 0xff;
        int statusFlag = data[5] & 0xff;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Status", statusFlag);
            jsonObject.put("WalletNum", walletId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs("1", jsonObject, AppHelper.getStringRes(R.string.check_status_success), "sendDeviceStatus");
    }

    /**
     * Payload layout: 0xf1, card code in bytes 1 to 3, account in 4 to 7, wallet in 8, money times
     * 100 in 9 to 11, then idNo, payType and openTime, with byte 15 left zero. For example, Money
     * "5" becomes 500. Three bytes hold at most 16777215, and Integer.parseInt throws on a value
     * such as "5.5".
     */
    private byte[] buildCharge(byte[] key, String cardCode, String accNum, String walletNum, String money, String idNo, String payType, String openTime) {
        byte[] sendData = new byte[17];
        sendData[0] = 9;
        byte[] data = new byte[16];
        data[0] = (byte) 0xf1;
        byte[] b = toBytes(Long.parseLong(cardCode), 3);
        System.arraycopy(b, 0, data, 1, b.length);
        int cursor = 1 + b.length;
        b = toBytes(Long.parseLong(accNum), 4);
        System.arraycopy(b, 0, data, cursor, b.length);
        cursor += b.length;
        data[cursor++] = (byte) Integer.parseInt(walletNum);
        b = toBytes(Integer.parseInt(money) * 100, 3);
        System.arraycopy(b, 0, data, cursor, b.length);
        cursor += b.length;
        data[cursor++] = (byte) Integer.parseInt(idNo);
        data[cursor++] = (byte) Integer.parseInt(payType);
        data[cursor++] = (byte) Integer.parseInt(openTime);
        encryptPayload(data, sendData, key);
        return sendData;
    }

    /**
     * Status is read from byte 1. When payType is "1", only the status is sent; otherwise bytes 2
     * to 4 are read as the amount for handleCloseResult.
     */
    private void handleOpenCloseValve(byte[] data) {
        int statusFlag = data[1] & 0xff;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Status", statusFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (payType.equals("1"))
            callJs("1", jsonObject, AppHelper.getStringRes(R.string.open_valve_success), "sendWaterResult");
        else {
            long money = readUnsigned(data, 2, 3);
            handleCloseResult(money, statusFlag);
        }
    }

    /**
     * Status is byte 10 and the amount is bytes 7 to 9. The amount is divided by 100, so 1234 is
     * sent as "12.34".
     */
    private void handleCloseValve(byte[] data) {
        int statusFlag = data[10] & 0xff;
        long money = readUnsigned(data, 7, 3);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Money", money / 100f + "");
            jsonObject.put("Status", statusFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs("1", jsonObject, AppHelper.getStringRes(R.string.valve_closed), "sendValveClose");
    }

    private void handleCloseResult(long money, int statusFlag) {
        float moneyV = money / 100f;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Money", moneyV + "");
            jsonObject.put("Status", statusFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs("1", jsonObject, AppHelper.getStringRes(R.string.close_valve_success), "sendWaterResult");
    }

    private byte[] buildAck(byte[] key) {
        byte[] sendData = new byte[17];
        sendData[0] = 9;
        byte[] data = new byte[16];
        data[0] = (byte) 0xf2;
        encryptPayload(data, sendData, key);
        return sendData;
    }
}
