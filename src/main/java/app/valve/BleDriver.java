/*
 * Base for page-facing valve drivers: it bridges a WebView page and the shared BleConnector, whose
 * single callback slot each new driver takes over in its constructor. Subclasses build command
 * frames and handle results. dispatchResult answers connection results itself and passes the rest
 * to onResult. Page callbacks are javascript: URLs calling native.<name> with a {code, msg, data}
 * object. Static helpers pack little-endian numbers, derive the address key and encrypt payloads.
 */
package app.valve;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.webkit.WebView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.pay.CommandListener;

public abstract class BleDriver implements CommandListener {
    private BleConnector bleManager = BleConnector.getInstance();
    private WebView webView;

    BleDriver(WebView webView){
        bleManager.setCallback(this);
        this.webView = webView;
    }

    /**
     * org.json drops a key whose value is null, so a null msg or data is absent from the object; a
     * JSON error returns null and callJs then sends nothing.
     */
    private String buildResponse(String code, Object data, String msg) {
        try{
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data);
            return json.toString();
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }

    static byte[] createInitFrame(){
        byte[] initFrame = new byte[17];//发送数据
        initFrame[0] = 0x01;
        return initFrame;
    }

    /**
     * Expects the 12-hex-digit address, giving six bytes in reverse order. key holds those six,
     * then five sums and five differences of neighbours, each wrapped to a byte. For id
     * 000000000201 the source is 01 02 00 00 00 00, so key[6] = 3, key[7] = 2, key[11] = 0xFF and
     * key[12] = 2.
     */
    static byte[] deriveKey(String id){
        byte[] source = hexToBytes(id);
        byte[] key = new byte[16];
        System.arraycopy(source, 0, key, 0, source.length);
        key[6] = (byte)(source[0] + source[1]);
        key[7] = (byte)(source[1] + source[2]);
        key[8] = (byte)(source[2] + source[3]);
        key[9] = (byte)(source[3] + source[4]);
        key[10] = (byte)(source[4] + source[5]);
        key[11] = (byte)(source[0] - source[1]);
        key[12] = (byte)(source[1] - source[2]);
        key[13] = (byte)(source[2] - source[3]);
        key[14] = (byte)(source[3] - source[4]);
        key[15] = (byte)(source[4] - source[5]);
        return key;
    }

    private static byte[] hexToBytes(String hex){
        // Pairs are read from the end, so the last pair becomes byte 0: A1B2 gives B2 A1; an odd
        // length makes substring throw.
        byte[] bytes = new byte[hex.length()/2];
        for (int i = hex.length(); i > 0; i -=2){
            String b = hex.substring(i-2, i);
            int c = Integer.parseInt(b, 16);
            bytes[(hex.length()-i)/2] = (byte)c;
        }
        return bytes;
    }

    static void logHex(String text, byte[] data){
        StringBuilder buffer = new StringBuilder();
        buffer.append(text).append(" = [");
        // Bytes print as unpadded hex, so 0x05 shows as 5. The trailing comma is removed, which
        // for empty data removes the bracket instead.
        for (int i : data) {
            String s = Integer.toHexString(i & 0xff);
            buffer.append(s).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append("]");
        AppHelper.ignore(buffer.toString());
    }

    long readUnsigned(byte[] data, int i, int len){
        long num = 0;
        for(int j= 0; j<len; j++){
            // Little-endian: bytes 10 27 at offset i read as 10000.
            num += (long) (data[i + j] & 0xff) << (j * 8);
        }
        return num;
    }

    public void release(Context context){
        bleManager.closeGatt();
        bleManager.unregisterStateReceiver(context);
    }

    /**
     *用DeviceId连接蓝牙
     */
    public void connect(Activity activity, String deviceId){
        bleManager.setDeviceId(deviceId);
        bleManager.init(activity);
    }

    abstract byte[] buildCommand(int requestCode, byte[] challenge);

    void encryptPayload(byte[] plain, byte[] frame, byte[] challenge){
        // Byte 15 takes the checksum of bytes 0..14. The encrypted bytes go into frame from index
        // 1, and a null result leaves frame with only its header.
        plain[15] = (byte) CipherUtil.checksum(plain, plain.length-1);
        logHex("未加密数据", plain);
        byte[] encryption = CipherUtil.encrypt(plain, challenge);
        if(encryption != null){
            System.arraycopy(encryption, 0, frame, 1, encryption.length);
        }
    }

    public String getDeviceId() {
        return bleManager.getDeviceId();
    }

    byte[] toBytes(long num, int len){
        byte[] bytes = new byte[len];
        for(int i=0;i<len;i++){
            // Low byte first and truncating: toBytes(0x1234567, 3) gives 67 45 23.
            bytes[ i] = (byte) ((num >> (i*8)) & 0xff);
        }
        return bytes;
    }

    public boolean isBluetoothEnabled() {
        return bleManager.isAdapterEnabled();
    }

    public boolean isConnected() {
        return bleManager.getConnectionState() == BluetoothGatt.STATE_CONNECTED;
    }

    public void enableBluetooth(Activity activity) {
        bleManager.requestEnable(activity);
    }

    void notifyBluetoothEnabled(){
        String message = AppHelper.getStringRes(R.string.ble_enabled_success);
        callJs("1", "", message, "hintBluetoothCB");
    }

    /**
     *统一的蓝牙回调管理
     */
    public void callJs(String code, Object content, String msg, String functionName){
        String responseJson = buildResponse(code, content, msg);
        if(responseJson != null){
            // The JSON text is placed directly in the URL as the call's argument.
            webView.loadUrl("javascript:native." + functionName + "(" + responseJson + ")");
        }
    }

    void startRequest(int requestCode){
        bleManager.sendCommand(requestCode);
    }

    abstract void onResult(int requestCode, boolean success, byte[] data, String msg);

    void dispatchResult(int requestCode, boolean success, byte[] data, String msg){
        // Connection results always go to sendBleResult with fixed texts and empty data; msg and
        // data from the connector are ignored.
        if(requestCode == BleConnector.REQ_GATT_CONNECT_STATE){
            String code, message;
            if(success){
                message = AppHelper.getStringRes(R.string.bluetooth_connected);
                code = "1";
            }else{
                message = AppHelper.getStringRes(R.string.bluetooth_disconnected);
                code = "2";
            }
            callJs(code, "", message, "sendBleResult");
        }else{
            onResult(requestCode, success, data, msg);
        }
    }

}
