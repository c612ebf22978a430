/*
 * Runs the BLE side as one shared instance. It scans for the device whose address matches the
 * configured 12-character id, connects, enables notifications, then runs challenge exchanges for
 * the current driver. A 10 s scan timer and a 35 s connect timer guard setup, and connection
 * errors trigger up to five reconnects. Each request writes a 0x01 init frame and waits for a 0x81
 * challenge. It writes the driver's command once both the challenge and the init write are done,
 * then decodes the 0x89 reply. Every outcome reaches the driver's dispatchResult through
 * timeoutHandler, tagged with requestCode.
 */
package app.valve;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import java.util.UUID;

/**
 * 蓝牙连接模块，负责处理蓝牙的扫描、连接、写命令、读应答等操作
 */
public class BleConnector extends BluetoothGattCallback
        implements BluetoothAdapter.LeScanCallback{
    /**
     * The instance is created on the first getInstance call, so timeoutHandler binds to the looper
     * of that calling thread.
     */
    private static final class InstanceHolder{
        @SuppressLint("StaticFieldLeak")
        private static BleConnector instance = new BleConnector();
    }
    private static final UUID serviceUuid = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    private static final UUID writeUuid = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID notifyUuid = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    private static final UUID configDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleDriver callback;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;

    private String deviceId;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private boolean deviceFound = false;
    private String normalizedAddress;
    /**
     * challengeReceived and writeDone gate sendPendingIfReady; pendingCommand holds the frame
     * built from the latest challenge until both are true.
     */
    private boolean challengeReceived = false;
    private boolean writeDone = false;
    private byte[] pendingCommand;
    /**
     * Decoded challenge from the last 0x81 frame, used both to build the command and to decode the
     * 0x89 reply.
     */
    private byte[] challenge;
    /**
     * Read when a result is handled, not when it was posted, so it names the exchange running at
     * that moment.
     */
    private int requestCode;

    /**
     * Set once a result has been handled; while false, a descriptor write after reconnecting
     * resends lastRequest.
     */
    private boolean responded = false;
    private byte[] lastRequest;

    /**
     * Reset to 5 after a connection succeeds or once the budget is spent.
     */
    private int retryCount = 5; //重连尝试次数
    private BleStateReceiver stateReceiver;

    static final int REQ_STATE_DEVICE = 1001;
    static final int REQ_STATE_VALVE = 1002;
    static final int REQ_GATT_CONNECT_STATE = 1003;
    static final int REQ_TIMEOUT = 1004;

    static final int RESP_STATE_SUCCESS = 1;
    static final int RESP_STATE_FAIL = 2;
    static final int RESP_TIMEOUT = 1012;

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler(){
        // Any handled result first drops a pending RESP_TIMEOUT, so a real reply cancels the 15 s
        // timeout. A timeout arrives as an empty message, so data is null and the text is
        // replaced.
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            timeoutHandler.removeMessages(RESP_TIMEOUT); //超时处理完，移除定时消息
            responded = true;

            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("keyData");
            String message = bundle.getString("keyMsg");
            if(msg.what == RESP_TIMEOUT){
                message = AppHelper.getStringRes(R.string.time_out);
            }

            if(callback != null){
                callback.dispatchResult(requestCode, msg.what == RESP_STATE_SUCCESS, data, message);
            }
        }
    };

    //Gatt连接超时定时器
    private class ConnectTimeoutTimer extends CountDownTimer{
        private ConnectTimeoutTimer(long timeout, long interval){
            super(timeout, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Fires 35 s after startScan unless onDescriptorWrite or closeGatt cancels it,
            // reporting under whatever requestCode is current.
            notifyResult(false, null, AppHelper.getStringRes(R.string.time_out));
            closeGatt();
        }
    }
    private ConnectTimeoutTimer connectTimer = new ConnectTimeoutTimer(35000, 35000);

    //Gatt扫描超时定时器
    private class ScanTimeoutTimer extends CountDownTimer{
        private ScanTimeoutTimer(long timeout, long interval){
            super(timeout, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // After 10 s the scan stops; failure is reported only if no device matched.
            stopScan();
            if(!deviceFound){
                notifyResult(false, null, AppHelper.getStringRes(R.string.no_device_scanned));
                closeGatt();
            }
        }
    }
    private ScanTimeoutTimer scanTimer = new ScanTimeoutTimer(10000,10000);

    private class BleStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null){
                return;
            }
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                // Only the switch to STATE_ON matters: the driver is told and the receiver
                // unregisters itself, so it serves one enable request.
                if(blueState == BluetoothAdapter.STATE_ON){
                    if(callback != null){
                        callback.notifyBluetoothEnabled();
                    }
                    if(stateReceiver != null){
                        context.getApplicationContext().unregisterReceiver(stateReceiver);
                        stateReceiver = null;
                    }
                }
            }
        }
    }

    private BleConnector(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void startScan(){
        AppHelper.ignore("开始扫描");
        deviceFound = false;
        // Both timers start here, so the 35 s connect timer covers scanning, connecting and
        // descriptor setup.
        bluetoothAdapter.startLeScan(this);
        scanTimer.start();
        connectTimer.start();
    }

    private void stopScan(){
        scanTimer.cancel();
        if(bluetoothAdapter != null){
            bluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * Needs writeCharacteristic from onServicesDiscovered; completion is signalled through
     * onCharacteristicWrite.
     */
    private void writeData(BluetoothGatt gatt, byte[] data){
        writeCharacteristic.setValue(data);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void checkPermissionAndScan(Activity activity) {
        // Below Android 6 the location permission is granted at install time. Otherwise a missing
        // grant only raises the request (code 1006) and returns without scanning.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            startScanForId();
        }else if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            //申请GPS定位权限
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1006);
        }else{
            startScanForId();
        }
    }

    private void handleGattState(BluetoothGatt gatt, int newState){
        // A connected callback from a GATT object other than the stored one is closed; any
        // non-connected state calls connect() on the same object.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            if (this.gatt != null && this.gatt == gatt) {
                gatt.discoverServices();
                retryCount = 5; //连接成功后重置尝试次数
            }else{
                gatt.close();
            }
        }else{
            AppHelper.ignore("重连中");
            gatt.connect();
        }
    }

    public static BleConnector getInstance(){
        return BleConnector.InstanceHolder.instance;
    }

    private void handleResponse(byte[] data){
        // Only 0x89 frames are replies. Bytes 1..16 are processed with the decoded challenge, and
        // a null result counts as a data error. Frames shorter than 17 bytes make the copy throw.
        if((data[0] & 0xff) != 0x89){
            notifyResult(false, null, AppHelper.getStringRes(R.string.data_error));
            return;
        }

        byte[] response = new byte[16];
        System.arraycopy(data, 1, response, 0, 16);
        byte[] keys = CipherUtil.process(response, challenge);

        if (keys == null) {
            notifyResult(false, null, AppHelper.getStringRes(R.string.data_error));
        } else {
            BleDriver.logHex("收到数据", keys);
            notifyResult(true, keys, null);
        }
    }

    private void retryConnect(){
        // The old GATT is closed first. If the link is already connecting, the retry stops and the
        // budget resets; otherwise a new connectGatt on the device found by onLeScan spends one of
        // five tries. With retryCount at 0 the failure is reported as a connection result.
        closeGatt();
        if (retryCount > 0) {
            if(getConnectionState() == BluetoothProfile.STATE_CONNECTING){
                retryCount = 5;
                return;
            }
            gatt = device.connectGatt(context, false, BleConnector.this);
            retryCount--;
        } else {
            retryCount = 5;
            requestCode = REQ_GATT_CONNECT_STATE;
            notifyResult(false, null, AppHelper.getStringRes(R.string.bluetooth_disconnected));
        }
    }

    private void sendPendingIfReady(){
        // Challenge notification and init-write completion can come in either order, so both
        // handlers call this; clearing the fields makes the command go out once.
        if(challengeReceived && writeDone && pendingCommand != null) {
            writeData(gatt, pendingCommand);
            writeDone = false;
            challengeReceived = false;
            pendingCommand = null;
        }
    }

    private void notifyResult(boolean success, byte[] data, String msg){
        // Posting rather than calling runs driver code on the handler's looper and lets
        // handleMessage clear the pending timeout.
        Message message = timeoutHandler.obtainMessage();
        message.what = success? RESP_STATE_SUCCESS : RESP_STATE_FAIL;

        Bundle bundle = new Bundle();
        bundle.putByteArray("keyData", data);
        bundle.putString("keyMsg", msg);
        message.setData(bundle);
        message.sendToTarget();
    }

    private void startScanForId(){
        // The id must be 12 characters, the colon-free form of a device address such as
        // 1ABBCCDDEEFF.
        if(deviceId == null || deviceId.length() != 12){
            requestCode = REQ_GATT_CONNECT_STATE;
            notifyResult(false, null, AppHelper.getStringRes(R.string.bluetooth_id_error));
            return;
        }
        startScan();
    }

    public void unregisterStateReceiver(Context context){
        if(stateReceiver != null){
            context.getApplicationContext().unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    void closeGatt(){
        // Clears both exchange flags and stops both timers; gatt and device stay set, so
        // getConnectionState still asks the manager about that device.
        AppHelper.ignore("close mGatt------------------");
        writeDone = false;
        challengeReceived = false;

        stopScan();
        connectTimer.cancel();

        if(gatt != null){
            if(notifyCharacteristic != null){
                gatt.setCharacteristicNotification(notifyCharacteristic, false);
            }
            gatt.close();
        }
    }

    void init(Activity activity){
        // The manager is fetched once; requestCode is reset so the first result is reported as a
        // connection result.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) activity
                    .getSystemService(Context.BLUETOOTH_SERVICE);
        }
        responded = false;
        requestCode = REQ_GATT_CONNECT_STATE;
        context = activity.getApplicationContext();
        checkPermissionAndScan(activity);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    int getConnectionState(){
        // init must have run first, since bluetoothManager is only set there.
        if(gatt != null && device != null ){
            return bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
        }
        return BluetoothGatt.STATE_DISCONNECTED;
    }

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] data = characteristic.getValue();
        // Bytes 1..16 are processed with a key derived from the matched address. The outcome
        // becomes challenge, and the driver builds the command from it right away.
        if((data[0] & 0xff) == 0x81){ //Challenge
            AppHelper.ignore("收到随机数");
            byte[] response = new byte[16];
            System.arraycopy(data, 1, response, 0, 16);
            byte[] key = BleDriver.deriveKey(normalizedAddress);
            challenge = CipherUtil.process(response, key);
            pendingCommand = callback.buildCommand(requestCode, challenge);
            challengeReceived = true;
            sendPendingIfReady();
        }else{
            handleResponse(data);
        }
    }

    @Override
    public void onCharacteristicWrite(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        AppHelper.ignore("数据发送成功");
        // Any completion, whatever its status, marks the write done.
        writeDone = true;
        sendPendingIfReady();
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        AppHelper.ignore("onConnectionStateChange = " + status);
        // Any non-success status goes to retryConnect, whatever newState says.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            handleGattState(gatt, newState);
        } else {
            retryConnect();
        }
    }

    @Override
    public void onDescriptorWrite(
            BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        AppHelper.ignore("写特征成功, reqCode = " + requestCode);
        // Descriptor setup ends the connection phase. A fresh connection reports success. If a
        // reconnect happens during a request that has no result yet, the last init frame is
        // written again so the exchange restarts.
        connectTimer.cancel();
        if (requestCode == REQ_GATT_CONNECT_STATE) { //连接成功提示
            notifyResult(true, null, null);
        } else {
            if (!responded) {
                //尚未收到应答时重发上次的请求
                writeData(gatt, lastRequest);
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if(deviceId == null){
            stopScan();
            return;
        }
        String remoteAddress = device.getAddress();
        // Addresses like AA:BB:CC:DD:EE:FF become AABBCCDDEEFF and are compared from the second
        // character on, so id 1ABBCCDDEEFF matches; the full stripped address is kept for key
        // derivation.
        remoteAddress = remoteAddress.replace(":", "");
        //忽略地址首位后比较
        String id = remoteAddress.substring(1,12);
        AppHelper.ignore("id = " + id);
        if (id.equalsIgnoreCase(deviceId.substring(1,12))) {
            stopScan();
            normalizedAddress = remoteAddress;
            this.device = device;
            deviceFound = true;
            AppHelper.ignore("开始连接");
            gatt = this.device.connectGatt(context, false, this);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A missing service, characteristic or descriptor returns silently, leaving the connect
        // timer to report the failure.
        BluetoothGattService service = gatt.getService(serviceUuid);
        if(service == null){
            return;
        }
        writeCharacteristic = service.getCharacteristic(writeUuid);
        notifyCharacteristic = service.getCharacteristic(notifyUuid);
        if(writeCharacteristic == null || notifyCharacteristic == null){
            return;
        }
        BluetoothGattDescriptor descriptor = notifyCharacteristic
                .getDescriptor(configDescriptorUuid);
        if(descriptor == null){
            return;
        }
        // Notifications are enabled locally and on the device; the 300 ms pause blocks this
        // callback thread before the descriptor write, whose completion arrives in
        // onDescriptorWrite.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        gatt.writeDescriptor(descriptor);
    }

    boolean isAdapterEnabled(){
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    void requestEnable(Activity activity) {
        // The receiver is registered only once and removes itself when Bluetooth turns on.
        if(stateReceiver == null){
            stateReceiver = new BleStateReceiver();
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.getApplicationContext().registerReceiver(stateReceiver, filter);
        }
        responded = false;
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    void sendCommand(int code){
        responded = false;
        writeDone = false;
        challengeReceived = false;
        requestCode = code;
        if(gatt == null || device == null
                || getConnectionState() != BluetoothGatt.STATE_CONNECTED){
            // While a reconnect is under way the call returns quietly and onDescriptorWrite writes
            // the init frame later; otherwise failure is reported as a connection result.
            if(getConnectionState() != BluetoothGatt.STATE_CONNECTING){
                requestCode = REQ_GATT_CONNECT_STATE;
                notifyResult(false, null, null);
            }
            return;
        }
        //15秒内未收到应答则超时
        timeoutHandler.sendEmptyMessageDelayed(RESP_TIMEOUT, 15000);
        // The init frame is kept so onDescriptorWrite can write it again after a reconnect.
        lastRequest = BleDriver.createInitFrame();
        writeData(gatt, lastRequest);
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    void setCallback(BleDriver callback) {
        this.callback = callback;
    }
}
