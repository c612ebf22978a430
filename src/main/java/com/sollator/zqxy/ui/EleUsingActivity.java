/*
 * Runs one Bluetooth device session for the signed-in user, from connecting through rate download,
 * start, timing and settlement; kinds 7 and 8 get their own titles, texts and images. A broadcast
 * receiver and a Handler turn adapter, bond and connection events into the integer `state`,
 * applyState turns each code into texts, images and loading indicators, and the device-state
 * image's click listener branches on the same code. DeviceListener callbacks check the user's
 * project rights, after which requestDownRate posts to the server and writes the returned rate
 * frame to the device. onCreate must run initViews before bindDeviceInfo and bindListeners,
 * because those two use the views, adapter and connection that initViews sets up.
 */
package com.sollator.zqxy.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.TimeView;

import app.ble.core.BluetoothManager;
import blelib.command.BleUtils;
import app.ble.core.protocol.ByteUtil;
import blelib.command.ByteUtils;
import blelib.command.DeviceCommands;
import blelib.command.DeviceListener;
import com.google.gson.Gson;
import app.drawable.AppConfig;
import app.drawable.ColorRes;
import app.drawable.DrawableRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.util.AppUtils;
import app.drawable.model.ApiResponse;
import app.data.response.DeviceInfo;
import app.drawable.model.ProjectItem;
import app.drawable.model.ProjectListResponse;
import app.drawable.model.ResponseData;
import app.model.SelectedModel;
import app.data.response.BathStatusInfo;
import app.util.AesUtil;
import app.util.LoadingHelper;
import app.util.Md5Util;
import app.util.PrefsStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EleUsingActivity extends BaseActivity implements DeviceListener {
    /**
     * Read from the "DeviceInfo" intent extra in onCreate, or replaced in onNewIntent; its
     * macAddress is the address every connect call in this class uses.
     */
    private DeviceInfo deviceInfo;
    /**
     * Set from a "model_chose" extra in onActivityResult or onNewIntent, and cleared by
     * applyState(39) and by a new device in onNewIntent. When it is non-null, onDeviceInfo with
     * userSign 0 starts the rate download; requestDownRate and onDeviceReady dereference it.
     */
    private SelectedModel selectedModel;
    /**
     * Screen state code, 0 or one of 31 to 40 or 42. The receiver, the handler and the device
     * callbacks write it; the image click listener reads it. A code with no applyState case, such
     * as 0 or 42, leaves the display as it was.
     */
    private int state = 0;

    private TextView projectNameTxt;
    private ImageView deviceStateImg;
    private ProgressBar progressBar;
    private TextView connectStateTxt;
    private TextView deviceNameTxt;
    private TextView deviceModelTxt;
    private TextView billMoneyTxt;
    private TextView remainMoneyTxt;

    /**
     * Holds the last parsed downRate reply; submitOrder and settleOrder read their order number
     * from it, so they depend on a parsed reply being present.
     */
    private BathStatusInfo response;// 请求结果

    /**
     * Set only by the model branch of onNewIntent and passed on to EleConsumeActivity in
     * onSettled.
     */
    private String modelString;// 选择的模式
    // 蓝牙相关
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Shared instance from BluetoothManager.getInstance(); initViews and onResume point its
     * handler at this activity's handler, so state and data messages arrive here.
     */
    private BluetoothManager connection = null;
    /**
     * Starts at 10000. onDeviceInfo overwrites it when the device is in use by this account, and
     * onDeviceReady overwrites it from the selected model.
     */
    private int timeLimit = 10000;
    // 重试次数
    private int retryCount = 0;
    /**
     * Reset to 0 by applyState(34), so the bond-failure limit counts failures since the last
     * successful connect.
     */
    private int bondCount = 0; // 配对次数

    /**
     * Holds the groupID argument of onConsumeInfo, not its projectID argument; onSettled compares
     * this value with userInfo.accountId.
     */
    private int projectId;
    private String consumeTime;
    private String consumeMoney;
    /**
     * Written from the OkHttp callback thread in fetchProjectList and read on the main thread in
     * onDeviceInfo, so the list is replaced as a whole and the field is volatile. It stays null
     * until a successful reply arrives.
     */
    private volatile List<String> projectIds;

    /**
     * Keeps LAST_DOWNROTE_TIME, the timestamp behind the 15-second throttle in checkAndDownRate.
     */
    private PrefsStore sharedPrefs;

    /**
     * Project id from the latest onDeviceInfo report; it is the id passed to checkAndDownRate.
     */
    private int reportedProjectId;
    /**
     * Captured from the random argument of the latest onDeviceInfo and passed to checkAndDownRate
     * as the key.
     */
    private byte[] keyBytes;
    /**
     * Captured from the userPsw argument of onDeviceInfo; requestDownRate sends its checksum as
     * randomNumber.
     */
    private byte[] tokenBytes;
    /**
     * Protocol type from the latest onDeviceInfo, sent unchanged in the downRate form.
     */
    private String protocolType;

    /**
     * Shows the remaining time; onDeviceInfo and onDeviceReady set it, and applyState(38) and
     * onDestroy reset it.
     */
    private TimeView timeView;
    /**
     * Registered in initViews for adapter-state and bond-state broadcasts, and unregistered in
     * onDestroy and in onNewIntent before initViews registers it again.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default 0 matches neither STATE_OFF nor STATE_ON, so an intent without the
                // extra falls through the switch and changes nothing.
                final int extra = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, 0);

                switch (extra) {
                    case BluetoothAdapter.STATE_OFF:
                        showBluetoothDialog();
                        // Any exception from disconnect is ignored, so state 31 is applied even if
                        // the disconnect fails.
                        try {
                            if (connection != null
                                    && connection.getState() == BluetoothManager.STATE_CONNECTED) {
                                connection.disconnect();
                            }
                        } catch (Exception e) {
                        }
                        state = 31;// 蓝牙未开启
                        applyState(state);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Closes the Bluetooth prompt that STATE_OFF opened before reconnecting.
                        if (tipsDialog != null && tipsDialog.isShowing()) {
                            tipsDialog.dismiss();
                        }
                        state = 32;// 开启蓝牙
                        applyState(state);
                        showLoading();
                        // Reconnects straight away to the device's stored MAC once the adapter is
                        // back on.
                        connection.connect(bluetoothAdapter
                                .getRemoteDevice(deviceInfo.macAddress));
                        break;
                }
            } else if (intent.getAction().equals(
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only bond events for this device's address count; the comparison ignores case,
                // so "aa:bb" and "AA:BB" match.
                if (!device.getAddress().equalsIgnoreCase(deviceInfo.macAddress)) {
                    return;
                }
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        // With three BOND_NONE events in a row: the first makes bondCount 1 and
                        // reconnects, the second makes it 2 and reconnects, and the third makes it
                        // 3 and shows the retry dialog with state 33. That is two automatic
                        // retries.
                        bondCount++;
                        if (bondCount < 3) {
                            connection.connect(bluetoothAdapter
                                    .getRemoteDevice(deviceInfo.macAddress));
                        } else {
                            showRetryConnectDialog();
                            state = 33;// 连接失败
                            applyState(state);
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Once the device is bonded, the connection uses the BluetoothDevice
                        // object from the broadcast itself.
                        connection.connect(device);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Message codes: 1 carries a connection state in arg1, 2 carries received bytes in obj, and 6
     * is the timeout posted by scheduleTimeout. The no-argument Handler binds to the looper of the
     * thread that creates the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    // Each connection state becomes a screen state. An unlisted arg1 still reaches
                    // applyState with the current state, and applyState(34) sends
                    // DeviceCommands.start, so a repeat while in 34 sends start again.
                    switch (msg.arg1) {
                        case BluetoothManager.STATE_CONNECTING: {// 正在连接
                            state = 37;
                            break;
                        }
                        case BluetoothManager.STATE_CONNECTED: {// 连接成功
                            hideLoading();
                            state = 34;
                            // Arms the 60-second disconnect as soon as the link is up.
                            scheduleTimeout();
                            break;
                        }
                        case BluetoothManager.STATE_LOST: {
                            state = 38;
                            break;
                        }
                        case BluetoothManager.STATE_FAILED:// 连接失败
                            hideLoading();
                            // Counts the failure before the dialog and state 33; the image click
                            // in state 33 then reconnects.
                            retryCount++;
                            showConnectFailDialog();
                            state = 33;
                            break;
                        default:
                            break;
                    }
                    applyState(state);
                    break;
                }
                case 2: {
                    // Received bytes are only checksummed and logged here; nothing in this branch
                    // changes state or the screen.
                    byte[] ret = (byte[]) msg.obj;
                    ByteUtils.checksum(ret);
                    BleUtils.logData(ret);
                    StringBuffer hexString = new StringBuffer();
                    for (int i = 0; i < ret.length; i++) {
                        hexString.append(ret[i]);
                    }
                    break;
                }
                // Timeout message from scheduleTimeout. It disconnects only while the connection
                // reports STATE_CONNECTED, the state checked before every disconnect in this class.
                case 6: {// 断开蓝牙
                    if (connection != null
                            && connection.getState() == BluetoothManager.STATE_CONNECTED) {
                        connection.disconnect();
                        // State 0 has no applyState case and no click case, so after a timeout a
                        // tap on the image does nothing until another event sets a state.
                        state = 0;
                    }
                    break;
                }
            }
        }
    };

    /**
     * Applies one state code to the screen. Some codes also have side effects: 34 resets the
     * counters and sends the start command, 35 starts the animation, 38 hides and resets the
     * timer, and 39 clears the chosen model. The project name colour is reset on every call.
     */
    private void applyState(int s) {
        ColorStateList redColor = getResources()
                .getColorStateList(ColorRes.red);
        ColorStateList fontColor = getResources().getColorStateList(
                ColorRes.txt_one);
        projectNameTxt.setTextColor(fontColor);

        switch (s) {

            case 31:
                connectStateTxt.setText("蓝牙未开启");
                deviceStateImg.setImageResource(ImageRes.bluetooth_disconnect);
                break;
            case 32:// 开启蓝牙
                connectStateTxt.setText("未连接");
                // Only kinds 7 and 8 swap to a dryer image; other kinds keep whichever image was
                // set before.
                if (deviceInfo.getKind() == 7 || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_unconnected);
                }
                break;
            case 33:// 连接失败
                hideLoading();
                connectStateTxt.setText("连接失败");
                if (deviceInfo.getKind() == 7 || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_unconnected);
                }
                // The device-name click listener in bindListeners matches this exact text to open
                // the help page, so the two strings must change together.
                deviceNameTxt.setText("未连接到设备?");
                deviceNameTxt.setTextColor(redColor);
                break;
            case 34:
                hideLoading();
                retryCount = 0;
                bondCount = 0;
                deviceNameTxt.setText(deviceInfo.deviceName);
                deviceNameTxt.setTextColor(fontColor);
                connectStateTxt.setText("开始使用");
                if (deviceInfo.getKind() == 7
                        || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_connected);
                }

                // Sent on every entry into state 34, which is every successful connect, so the
                // device's info report follows each connect.
                DeviceCommands.start(connection, true);

                break;
            case 35:
                hideLoading();
                if (deviceInfo.getKind() == 7) {
                    connectStateTxt.setText("吹风中..");
                }

                if (deviceInfo.getKind() == 8) {
                    connectStateTxt.setText("充电中..");
                }
                deviceStateImg.setImageResource(DrawableRes.animation_ele);
                // The cast needs DrawableRes.animation_ele to inflate to an AnimationDrawable; any
                // other drawable type throws ClassCastException here.
                AnimationDrawable anim = (AnimationDrawable) deviceStateImg
                        .getDrawable();
                anim.start();
                break;
            case 36:
                connectStateTxt.setText("正在生成账单,请稍候");

                if (deviceInfo.getKind() == 7 || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_connected);
                    hideLoading();
                } else {
                    hideLoading();
                }
                break;

            case 37:// 正在连接
                connectStateTxt.setText("连接中");

                if (deviceInfo.getKind() == 7 || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_unconnected);
                }
                showLoading();
                break;

            case 38:
                connectStateTxt.setText("重新连接");
                deviceStateImg.setImageResource(ImageRes.bluetooth_disconnect);
                // Hides and resets the countdown on link loss, so a reconnect starts from what the
                // next device report shows.
                timeView.setVisibility(View.GONE);
                timeView.reset();
                hideLoading();
                deviceStateImg.setEnabled(true);
                break;

            case 39:// 订单结算完成
                connectStateTxt.setText("开始使用");

                if (deviceInfo.getKind() == 7
                        || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_connected);
                }
                // With the model cleared, the next idle report (userSign 0) only shows state 40
                // and waits for a new choice instead of starting a download.
                if (selectedModel != null) selectedModel = null;
                hideLoading();
                break;

            case 40:
                connectStateTxt.setText("开始使用");

                if (deviceInfo.getKind() == 7
                        || deviceInfo.getKind() == 8) {
                    deviceStateImg.setImageResource(ImageRes.dryer_connected);
                    hideLoading();
                } else {
                    hideLoading();
                }
                break;

        }

    }

    /**
     * Gate before requestDownRate. GPS must be on, and at least 15000 ms must have passed since
     * LAST_DOWNROTE_TIME. With a failed attempt at time t, a retry at t+10000 is refused with a
     * toast and a retry at t+15000 goes ahead; the stored default 0 lets the first call through.
     */
    private void checkAndDownRate(int projectId, int deviceId, byte[] key,
                                  byte[] token) {
        if (!AppUtils.isGpsEnabled(EleUsingActivity.this)) { // 手机定位是否打开
            hideLoading();
            AppUtils.showGpsDialog(tipsDialog, EleUsingActivity.this);
            return;
        }
        long lastTime = sharedPrefs.getLong("LAST_DOWNROTE_TIME", 0L);
        if ((System.currentTimeMillis() - lastTime) < 15000) {
            Toast.makeText(EleUsingActivity.this, "切勿频繁操作，请稍后重试",
                    Toast.LENGTH_SHORT).show();
            hideLoading();
            return;
        }
        // Disables the image so a second tap can't send another request while this one is in
        // flight; the failure paths re-enable it.
        deviceStateImg.setEnabled(false);
        requestDownRate(projectId, deviceId, key, token);
    }

    private void showInUseDialog(int time) {

        hideLoading();
        // tipsDialog is null after onDestroy, so a late caller returns here without showing
        // anything.
        if (this.tipsDialog == null)
            return;

        long day = time / 86400;
        long hour = (time % 86400) / 3600;
        long minute = (time % 3600) / 60;
        long second = time % 60;

        System.out.println();

        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage("该设备正在使用中，请选择其他设备");
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog
                .setNegativeText("取消");
        // Cancel closes this screen as well as the dialog; the positive button only dismisses the
        // dialog.
        tipsDialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                finish();
            }
        });
        tipsDialog.setPositiveText("好的");
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * Builds and posts the downRate form and acts on the decrypted reply. Only result code 0 leads
     * to the rate frame being written to the device; the other codes show a dialog or just end the
     * loading state.
     */
    private void requestDownRate(int projectId, int deviceId,
                                 byte[] key, byte[] token) {

        // Copies the token element by element, and the checksum below is taken over the copy.
        byte[] btoken = new byte[token.length];
        for (int i = 0; i < token.length; i++) {
            btoken[i] = token[i];
        }
        // Strips the colons from the MAC, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF".
        String[] macs = deviceInfo.macAddress.split(":");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < macs.length; i++) {
            sb.append(macs[i]);
        }

        // Md5Util.sign sees only these six entries; the form below repeats them under the same
        // keys, and the form fields beyond these are not part of the signature.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AccID", "" + userInfo.accountId);
        params.put("DevID", "" + deviceId);
        params.put("GroupID", "" + userInfo.groupId);
        params.put("PrjID", "" + projectId);
        params.put("consumeMothe", "1");
        // Requires selectedModel to be non-null; onDeviceInfo only reaches this path after
        // checking it.
        params.put("xfMothe", selectedModel.getXfMonth() + "");

        String sign = Md5Util.sign(params);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("PrjID", "" + projectId);
        builder.add("AccID", "" + userInfo.accountId);
        builder.add("GroupID", "" + userInfo.groupId);
        builder.add("DevID", "" + deviceId);
        builder.add("consumeMothe", "1");
        builder.add("DevMac", "" + sb);
        builder.add("randomNumber", "" + ByteUtils.checksum(btoken));
        builder.add("signature", "" + sign);
        builder.add("protocolType", "" + protocolType);
        builder.add("devType", deviceInfo.deviceType + "");
        builder.add("xfMothe", selectedModel.getXfMonth() + "");
        builder.add("accNum", AppConfig.accNum);
        builder.add("loginCode", userInfo.loginName + "," + userInfo.loginToken);
        builder.add("phoneSystem", "Android");
        builder.add("version", AppConfig.versionName);
        builder.add("secretToken", AppConfig.secretKey);

        FormBody body = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppUtils.baseUrl + "downRate_dryer");
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        Call mCall = httpClient.newCall(request);

        mCall.enqueue(new Callback() {
            @Override
            public void onResponse(final Call call, Response httpResponse) throws IOException {
                // The body is read on OkHttp's callback thread, so every view change below is
                // posted with runOnUiThread.
                String responseBody = httpResponse.body().string();

                String tempContent = "";
                try {// 将密文内容进行解密
                    // On a decryption exception, tempContent keeps its initial value and the
                    // isJson check below decides the outcome.
                    tempContent = AesUtil.decrypt(responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply that is not JSON after decryption is dropped here, and the loading state
                // is undone.
                if (!LoadingHelper.isJson(tempContent)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            deviceStateImg.setEnabled(true);
                            showToast("系统错误");
                        }
                    });
                    return;
                }
                final String json = tempContent;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only result code 0 sets this; it decides both the write after the try
                        // and whether the throttle timestamp is stored.
                        boolean rateReady = false;
                        try {
                            response = new Gson().fromJson(json, BathStatusInfo.class);

                            // A non-numeric code makes parseInt throw, which ends in the catch
                            // below with a "系统错误" toast.
                            switch (Integer.parseInt(response.getCode())) {
                                case 0:// 成功
                                    rateReady = true;
                                    break;
                                case 1:
                                    // Codes 1, 3 and 5 end the loading state without any message
                                    // to the user.
                                    hideLoading();
                                    break;
                                case 2:// 需要缴押金
                                    showDepositDialog(response.getMessage());
                                    hideLoading();
                                    break;
                                case 3:
                                    hideLoading();
                                    break;
                                case 4:
                                    showMessageDialog(response.getMessage());
                                    hideLoading();
                                    break;
                                case 5:
                                    hideLoading();
                                    break;
                                case 6:// 余额不足
                                    showInsufficientBalanceDialog();
                                    hideLoading();
                                    break;
                                case 7:
                                    // Code 7 hands the reply's message to
                                    // AppUtils.showLoginExpired.
                                    AppUtils.showLoginExpired(EleUsingActivity.this, prefs,
                                            tipsDialog, response.getMessage());
                                    hideLoading();
                                    break;
                                default:
                                    // Unlisted codes re-enable the image explicitly and show the
                                    // server's message.
                                    deviceStateImg.setEnabled(true);
                                    hideLoading();
                                    showMessageDialog(response.getMessage());
                                    break;
                            }

                        } catch (Exception e) {
                            hideLoading();
                            deviceStateImg.setEnabled(true);
                            showToast("系统错误:" + json);
                        } finally {
                            // The timestamp is stored after every outcome except success,
                            // including an exception, so the 15-second wait in checkAndDownRate
                            // follows only failed attempts.
                            if (!rateReady) {
                                sharedPrefs.putLong("LAST_DOWNROTE_TIME", System.currentTimeMillis());
                            }
                        }
                        if (rateReady) {
                            // the service gives the device's rate frame, which goes to the device as it is
                            connection.write(ByteUtil.fromHexString(response.getData().getRateData()));
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure stores no timestamp, so the user may retry at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        deviceStateImg.setEnabled(true);
                    }
                });

            }
        });
    }

    /**
     * Shows the server's message. Its positive button also disconnects the device if it is
     * connected. Every dialog in this class rewrites the same tipsDialog's title, text and
     * listeners before showing it.
     */
    private void showMessageDialog(String msg) {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage(msg);
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connection != null
                        && connection.getState() == BluetoothManager.STATE_CONNECTED) {
                    connection.disconnect();
                }
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();

    }

    /**
     * Both buttons only dismiss the dialog; the fixed text shown here replaces the msg argument.
     */
    private void showDepositDialog(String msg) {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage("设备需要交押金当前用户没交押金，确定交纳押金?");
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog
                .setNegativeText("取消");
        tipsDialog.setPositiveText("确定");
        tipsDialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * Sets the title by device kind, finds the views, takes the adapter and the shared connection,
     * and registers the receiver and this listener. Each call registers stateReceiver once, so
     * onNewIntent unregisters it before calling this again.
     */
    private void initViews() {
        int kind = deviceInfo.getKind();
        String title = "蓝牙设备";
        switch (kind) {
            case 7:
                title = "吹风机";
                break;
            case 8:
                title = "充电";
                break;
        }

        initTitleBar(title);

        // For groupId 2 the logout button is configured to open SearchBratheDeviceActivity with
        // capture_type 6 and is set to GONE.
        if (userInfo.groupId == 2) {
            logoutButton.setVisibility(View.GONE);
            logoutButton.setText("更换洗衣机");
            logoutButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(EleUsingActivity.this,
                            SearchBratheDeviceActivity.class);
                    mIntent.putExtra("capture_type", 6);
                    startActivity(mIntent);
                }
            });
        }

        projectNameTxt = (TextView) findViewById(ViewIds.project_name_txt);
        deviceStateImg = (ImageView) findViewById(ViewIds.device_state_img);
        progressBar = (ProgressBar) findViewById(ViewIds.progressbar);
        connectStateTxt = (TextView) findViewById(ViewIds.device_connect_state_txt);
        RelativeLayout washingModelChose = (RelativeLayout) findViewById(ViewIds.washing_model_chose);
        deviceNameTxt = (TextView) findViewById(ViewIds.device_name_txt);
        deviceModelTxt = (TextView) findViewById(ViewIds.device_model_txt);
        billMoneyTxt = (TextView) findViewById(ViewIds.monney_bill);
        remainMoneyTxt = (TextView) findViewById(ViewIds.monney_remain);
        timeView = (TimeView) findViewById(ViewIds.washing_time);

        deviceStateImg.setImageResource(ImageRes.washing_unconnect);
        connectStateTxt.setText("未连接");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        connection = BluetoothManager.getInstance();
        // Routes connection messages to this activity's handler; onResume repeats this.
        connection.setHandler(handler);

        IntentFilter filter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
        // Hands this activity, which implements DeviceListener, to BleUtils.
        BleUtils.attach(this);

    }

    /**
     * Fills the device and balance texts, then connects or asks for Bluetooth, then requests the
     * project list. The connect starts before the project list arrives, so onDeviceInfo may run
     * while projectIds is still null.
     */
    private void bindDeviceInfo() {

        if (deviceInfo != null) {
            String modelName = "" + deviceInfo.deviceType;

            projectNameTxt.setText(deviceInfo.projectName);
            deviceNameTxt.setText(deviceInfo.deviceName);
            // Shows balance plus free balance as one sum, for example 500 + 200 gives 700 passed
            // to formatMoney.
            int money = userInfo.balance + userInfo.freeBalance;
            remainMoneyTxt.setText(AppUtils.formatMoney(money,
                    getString(StringResIds.yuan1)));

        }
        billMoneyTxt.setText(AppUtils.formatMoney(0, getString(StringResIds.yuan1)));
        deviceModelTxt.setText("--");

        // With the adapter off, state 31 is shown and the Bluetooth prompt opens; the receiver's
        // STATE_ON case connects later.
        if (!bluetoothAdapter.isEnabled()) {
            state = 31;
            applyState(state);
            showBluetoothDialog();
        } else {
            connection.connect(bluetoothAdapter
                    .getRemoteDevice(deviceInfo.macAddress));
            showLoading();
        }

        fetchProjectList();// 查询当前用户的项目列表
    }

    private void bindListeners() {
        // The tap action depends on state: 31 prompts for Bluetooth; 32, 33 and 38 reconnect; 34
        // to 37 are ignored; 39 and 40 open the model chooser for the device kind; 42 sends start
        // if connected, else reconnects. This activity takes the chosen model back through
        // onActivityResult with request code 101 or through onNewIntent with a model_chose extra.
        deviceStateImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (state) {

                    case 31:// 蓝牙未开启
                        showBluetoothDialog();
                        break;
                    case 32:// 开启蓝牙
                        if (connection != null) {
                            // Unlike 33 and 38, this branch shows no loading; the STATE_CONNECTING
                            // message leads to applyState(37), which shows it.
                            connection.connect(bluetoothAdapter
                                    .getRemoteDevice(deviceInfo.macAddress));
                        }
                        break;
                    case 33:// 蓝牙连接失败
                        if (connection != null) {
                            showLoading();
                            connection.connect(bluetoothAdapter
                                    .getRemoteDevice(deviceInfo.macAddress));
                        }
                        break;
                    case 34:
                        break;
                    case 35:
                        break;
                    case 36:
                        break;
                    case 37:
                        break;
                    case 38:// 连接重试
                        if (connection != null) {
                            connection.connect(bluetoothAdapter
                                    .getRemoteDevice(deviceInfo.macAddress));
                            showLoading();
                        }
                        break;
                    case 39:
                        if (deviceInfo == null) {
                            showToast("设备信息:NULL");
                            return;
                        }
                        Intent mIntent = new Intent();
                        // Kinds 6 and 7 both open DryerModelActivity and kind 8 opens
                        // ElectricityModelActivity.
                        switch (deviceInfo.getKind()) {
                            case 6:// 洗衣机
                            case 7:// 风机
                                mIntent.setClass(EleUsingActivity.this, DryerModelActivity.class);
                                break;
                            case 8:// 充电模式
                                mIntent.setClass(EleUsingActivity.this, ElectricityModelActivity.class);
                                break;
                        }
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("mDeviceInfo", deviceInfo);
                        mIntent.putExtras(bundle1);
                        startActivity(mIntent);
                        break;
                    case 40:

                        if (deviceInfo == null) {
                            showToast("设备信息:NULL");
                            return;
                        }

                        Intent mIntent2 = new Intent();
                        switch (deviceInfo.getKind()) {
                            case 6:// 洗衣机
                            case 7:// 风机
                                mIntent2.setClass(EleUsingActivity.this, DryerModelActivity.class);
                                break;
                            case 8:// 充电模式
                                mIntent2.setClass(EleUsingActivity.this, ElectricityModelActivity.class);
                                break;
                        }
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("mDeviceInfo", deviceInfo);
                        mIntent2.putExtras(bundle2);
                        startActivity(mIntent2);

                        break;
                    case 42:

                        // State 42 is set when another account is using the device; tapping sends
                        // start again if still connected, otherwise reconnects.
                        if (connection.getState() == BluetoothManager.STATE_CONNECTED) {

                            DeviceCommands.start(connection, true);
                        } else {
                            connection.connect(bluetoothAdapter
                                    .getRemoteDevice(deviceInfo.macAddress));
                            showLoading();
                        }
                        break;
                }
            }
        });

        deviceNameTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matches the exact text set by applyState(33); only then does a tap open the H5
                // help page.
                if (deviceNameTxt.getText().toString().equals("未连接到设备?")) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(EleUsingActivity.this, H5Activity.class);
                    mIntent.putExtra("h5_tag", "lbssb");
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * Shown on each STATE_FAILED message; the positive button only dismisses.
     */
    private void showConnectFailDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage(getString(StringResIds.connect_fail));
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * Shown after the third BOND_NONE event; it differs from the connect-fail dialog only in its
     * message resource.
     */
    private void showRetryConnectDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage(getString(StringResIds.connect_fail2));
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    private void scheduleTimeout() {
        // Removing any pending code-6 message first keeps a single timeout queued, so each call
        // moves the disconnect to 60 seconds from now.
        handler.removeMessages(6);

        Message msg = new Message();
        msg.what = 6;
        // The delay is 60 * 1000 * 1 = 60000 ms; connect and each onDeviceInfo rearm it, so the
        // link drops 60 seconds after the last of these.
        handler.sendMessageDelayed(msg, 60 * 1000 * 1);
    }

    /**
     * Disabling the image is also what blocks taps during a request; hideLoading enables it again.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        this.deviceStateImg.setEnabled(false);
        this.connectStateTxt.setEnabled(false);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        this.deviceStateImg.setEnabled(true);
        this.connectStateTxt.setEnabled(true);
    }

    private void showInsufficientBalanceDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;

        // Only groups 1 and 2 get a dialog; any other group returns here with the loading state
        // already hidden and nothing shown.
        switch (userInfo.groupId) {

            case 1:
                tipsDialog.setTitle(getString(StringResIds.tips));
                tipsDialog.setMessage(getString(StringResIds.yuebuzu_tip2));
                tipsDialog.setAnimType(AnimType.Fadein);
                tipsDialog.setCancelable(false);
                tipsDialog.setPositiveText("我知道了");
                tipsDialog.setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                    }
                });

                break;
            case 2:
                tipsDialog.setTitle(getString(StringResIds.tips));
                tipsDialog.setMessage(getString(StringResIds.yuebuzu_tips));
                tipsDialog.setAnimType(AnimType.Fadein);
                tipsDialog.setCancelable(false);
                tipsDialog.setPositiveText("我知道了");
                tipsDialog.setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                    }
                });

                break;
            default:
                return;
        }

        tipsDialog.show();
    }

    /**
     * Sends the account and the order number from the last downRate reply through reportOrder
     * under "settleOrder"; response must hold a parsed reply with data.
     */
    private void settleOrder() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AccID", "" + userInfo.accountId);
        params.put("OrderNo", response.getData().getOrderNo());
        reportOrder("settleOrder", params);
    }

    /**
     * Same as settleOrder but under "submitOrder"; onDeviceReady calls it after a successful
     * start.
     */
    private void submitOrder() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AccID", "" + userInfo.accountId);
        params.put("OrderNo", response.getData().getOrderNo());
        reportOrder("submitOrder", params);
    }

    /**
     * Looks up the current order for this MAC and project and shows its model name. This reply is
     * parsed as plain JSON without AesUtil.decrypt, and network failures are ignored.
     */
    private void fetchOrderByMac() {

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("DevMac", "" + deviceInfo.macAddress);
        builder.add("PrjID", "" + deviceInfo.projectId);
        builder.add("loginCode", userInfo.loginName + "," + userInfo.loginToken);
        builder.add("phoneSystem", "Android");
        builder.add("version", AppConfig.versionName);
        builder.add("secretToken", AppConfig.secretKey);

        FormBody body = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppUtils.baseUrl + "getOrderByMac");
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        Call mCall = httpClient.newCall(request);

        mCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                final String responseBody = httpResponse.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Non-JSON replies are dropped silently; the check runs on the UI thread
                        // here.
                        if (!LoadingHelper.isJson(responseBody))
                            return;
                        ApiResponse apiRsp = new Gson().fromJson(responseBody,
                                ApiResponse.class);
                        // Only code "0" with non-null data changes the model text; any other reply
                        // leaves "--" or the previous name.
                        if (apiRsp.getCode().equals("0")) {
                            ResponseData responseData = apiRsp.getData();
                            if (responseData != null) {
                                TextView modelTxt = deviceModelTxt;
                                modelTxt.setText(responseData.getModelName());
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Shown when onDeviceReady reports failure, just before settleOrder.
     */
    private void showUseFailDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage("对不起,使用设备失败.请尝试其他设备!");
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * Shown when a groupId-2 user's project differs from the project the device reports.
     */
    private void showDeviceModifiedDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage("洗衣机信息已修改,请重新绑定");
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * Shown when a groupId-2 user meets a device reporting project 0.
     */
    private void showDeviceInfoChangedDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage("该设备信息已修改,请联系管理员");
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * Shown when a groupId-1 user's project check in onDeviceInfo fails.
     */
    private void showNoPermissionDialog() {
        hideLoading();

        if (this.tipsDialog == null)
            return;
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage("对不起,您无权限操作此设备!");
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    /**
     * 查询当前用户的项目列表
     */
    private void fetchProjectList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("OPID", "" + userInfo.accountId);
        builder.add("loginCode", userInfo.loginName + "," + userInfo.loginToken);
        builder.add("phoneSystem", "Android");
        builder.add("version", AppConfig.versionName);
        builder.add("secretToken", AppConfig.secretKey);

        FormBody body = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppUtils.baseUrl + "prjlist");
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        Call mCall = httpClient.newCall(request);

        mCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // Runs on OkHttp's callback thread, and projectIds is assigned from here, which is
                // why that field is volatile.
                String responseBody = httpResponse.body().string();
                if (!LoadingHelper.isJson(responseBody))
                    return;

                ProjectListResponse rsp = new Gson().fromJson(responseBody,
                        ProjectListResponse.class);

                // A reply with code "0" always produces a list, because "1" is appended after the
                // server ids; ids 12 and 15 give ["12", "15", "1"].
                if (rsp != null) if (rsp.getCode().equals("0")) {

                    List<String> ids = new ArrayList<String>();

                    List<ProjectItem> plist = rsp.getList();
                    if (plist != null && plist.size() > 0) {
                        for (int i = 0; i < plist.size(); i++) {
                            ids.add("" + plist.get(i).getPrjId());
                        }
                    }

                    ids.add("1");
                    // After this assignment the list is never empty, so onDeviceInfo uses the
                    // contains branch for group 1 instead of comparing with userInfo.projectId.
                    projectIds = ids;
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }

    // bluetooth callback
    @Override
    public void onConsumeInfo(boolean status, String surplus, int projectID,
                              int devID, int groupID, String operator, int timeLimit,
                              String money, String msg, String operatorPassword,
                              String IC) {

        // Only a true status is acted on: the values are stored for onSettled and echoed back to
        // the device through sendConsumeParams. An IOException is printed and nothing else.
        if (status) {
            try {
                consumeTime = surplus;
                consumeMoney = money;
                // onSettled later compares this stored groupID with userInfo.accountId.
                projectId = groupID;
                DeviceCommands.sendConsumeParams(connection, true, surplus,
                        projectID, devID, groupID, timeLimit);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeviceInfo(boolean status, int userSign, int devId,
                             int projectId, int accId, byte[] random, byte[] userPsw,
                             int surplus, int consume, int money, int timeLimit,
                             String protocolType) {

        // Every device report pushes the 60-second disconnect back.
        scheduleTimeout();

        // Stored so a later model choice or tap can start the rate download with the latest
        // report.
        reportedProjectId = projectId;
        keyBytes = random;
        tokenBytes = userPsw;

        String sSec = surplus + "&" + consume;
        this.protocolType = protocolType;

        // A failed status only shows a toast; the checks below still run on the reported values.
        if (!status) {
            Toast.makeText(this, "查询设备失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }

        // Project rights by group. Group 2 rejects project 0 and any project other than
        // userInfo.projectId. Group 1 matches userInfo.projectId while projectIds is null or
        // empty, otherwise needs the id in the list, so 15 passes against ["12", "15", "1"] and 20
        // fails. Other groups skip these checks; each rejection disconnects first.
        if (userInfo.groupId == 2) {
            if (projectId == 0) {
                if (connection.getState() == BluetoothManager.STATE_CONNECTED) {
                    connection.disconnect();
                }
                showDeviceInfoChangedDialog();
                return;
            }

            if (userInfo.projectId != projectId) {
                if (connection.getState() == BluetoothManager.STATE_CONNECTED) {
                    connection.disconnect();
                }
                showDeviceModifiedDialog();
                return;
            }

        } else if (userInfo.groupId == 1) {
            if (projectIds == null || projectIds.isEmpty()) {
                if (projectId != userInfo.projectId) { // 只能在所属项目使用设备
                    if (connection.getState() == BluetoothManager.STATE_CONNECTED) {
                        connection.disconnect();
                    }
                    showNoPermissionDialog();
                    return;
                }
            } else {
                if (!projectIds.contains("" + projectId)) {
                    if (connection.getState() == BluetoothManager.STATE_CONNECTED) {
                        connection.disconnect();
                    }
                    showNoPermissionDialog();
                    return;
                }
            }
        }

        // 设备类型校验
        if (surplus != 3 && surplus != 4
                && deviceInfo.deviceKind != 7 && deviceInfo.deviceKind != 8) {
            showToast("设备类型错误!请联系管理员进行设备登记。");
            return;
        }

        // 判断是否启动设备
        switch (userSign) {

            case 0:// 没有人使用
                state = 40;
                applyState(state);
                if (selectedModel != null) {
                    state = 40;
                    showLoading();
                    checkAndDownRate(reportedProjectId, deviceInfo.devId,
                            keyBytes, tokenBytes);
                }
                return;
            case 1:// 在使用

                if (userInfo.accountId != accId) {
                    // The reported time limit is passed to the dialog; setting state 42 afterwards
                    // lets a tap retry start.
                    showInUseDialog(timeLimit);
                    state = 42;
                    return;
                }
                break;
            case 2:
                showInUseDialog(timeLimit);
                return;
            case 3:
                // State 36 with a stop command; the order lookup fills in the model name
                // meanwhile.
                fetchOrderByMac();
                state = 36;
                applyState(state);
                DeviceCommands.stop(connection, true);
                return;
            default:
                return;
        }

        // The parameter shadows the field, so this. is needed here.
        this.timeLimit = timeLimit;// 显示剩余时间

        timeView.setTime(timeLimit);

        state = 35;
        applyState(state);

        fetchOrderByMac();
    }

    @Override
    public void onStartResult(boolean status) {
        // A true result is answered with a stop command and a false one with another start
        // command.
        if (status) {
            DeviceCommands.stop(connection, true);
        } else {
            DeviceCommands.start(connection, true);
        }
    }

    @Override
    public void onDeviceReady(boolean status) {
        // On success the chosen model's time and price are shown and submitOrder runs; on failure
        // a dialog shows and settleOrder runs. Both getTimeLimit and getMoney must parse as
        // integers and selectedModel must be non-null, or this throws.
        hideLoading();
        if (status) {
            state = 35;
            applyState(state);

            int accountId = userInfo.accountId;
            timeLimit = Integer.parseInt(selectedModel.getTimeLimit());
            timeView.setTime(timeLimit);
            int money = Integer.parseInt(selectedModel.getMoney());
            billMoneyTxt.setText(AppUtils.formatMoney(money,
                    getString(StringResIds.yuan1)));

            submitOrder();
        } else {
            showUseFailDialog();
            settleOrder();
        }
    }

    @Override
    public void onCloseAck(boolean status) {

    }

    @Override
    public void onReadResult(boolean status, int statusCode) {

    }

    @Override
    public void onSettled(boolean status) {
        // A false status does nothing. When true, a groupId-2 user whose stored projectId equals
        // the account id is sent to EleConsumeActivity and this activity finishes; state 39 is
        // applied in every true case.
        if (status) {

            if (projectId == userInfo.accountId
                    && userInfo.groupId == 2) {
                Intent mIntent = new Intent();
                mIntent.setClass(EleUsingActivity.this, EleConsumeActivity.class);
                mIntent.putExtra("time", consumeTime);
                mIntent.putExtra("ykmonney", consumeMoney);
                mIntent.putExtra("modelString", "" + modelString);
                startActivity(mIntent);
                finish();
            }

            state = 39;
            applyState(state);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 101 takes a chosen model; a null money string counts as 0. Unlike
                // onNewIntent, it sets state 40 without applyState and without starting the
                // device, so the next idle report starts the download.
                case 101:

                    Bundle bundle = data.getExtras();

                    selectedModel = (SelectedModel) bundle
                            .getSerializable("model_chose");

                    if (selectedModel != null) {
                        deviceModelTxt.setText(selectedModel.getModelName());
                        int money = (selectedModel.getMoney() != null) ? Integer
                                .parseInt(selectedModel.getMoney()) : 0;
                        billMoneyTxt.setText(AppUtils.formatMoney(money,
                                getString(StringResIds.yuan1)));
                        state = 40;
                    }
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_ele_using);
        // userInfo is read from the "adminInfo" preferences before any view code, since initViews
        // and bindDeviceInfo read it.
        prefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // The launching intent must carry extras with a DeviceInfo; getExtras() returning null
        // throws here.
        deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable(
                "DeviceInfo");

        sharedPrefs = PrefsStore.getInstance();
        // PrefsStore must be initialised before checkAndDownRate or requestDownRate reads or
        // writes the throttle timestamp.
        sharedPrefs.init(this);

        handler.sendEmptyMessage(102);

        initViews();
        bindDeviceInfo();
        bindListeners();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, cancels the timeout, drops the link, and nulls tipsDialog, so
        // show methods reached by pending callbacks return early.
        unregisterReceiver(stateReceiver);
        handler.removeMessages(6);
        if (connection != null
                && connection.getState() == BluetoothManager.STATE_CONNECTED) {
            connection.disconnect();
        }
        timeView.reset();
        EventBus.getDefault().unregister(this);
        tipsDialog = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Two kinds of extras are handled. A new DeviceInfo resets the model and repeats setup,
        // using refreshDevice instead of bindDeviceInfo, so the project list is not fetched again.
        // A model_chose extra applies the choice and starts the device.
        if (intent.getExtras() == null)
            return;
        if (intent.getExtras().getSerializable("DeviceInfo") != null) {
            deviceInfo = (DeviceInfo) intent.getExtras().getSerializable(
                    "DeviceInfo");
            selectedModel = null;
            // Unregistered before initViews registers it again, keeping exactly one registration.
            unregisterReceiver(stateReceiver);
            initViews();
            refreshDevice();
            bindListeners();
        } else if (intent.getExtras().getSerializable("model_chose") != null) {
            Bundle bundle = intent.getExtras();

            selectedModel = (SelectedModel) bundle
                    .getSerializable("model_chose");

            if (selectedModel != null) {
                deviceModelTxt.setText(selectedModel.getModelName());
                modelString = selectedModel.getModelName();
                int money = (selectedModel.getMoney() != null) ? Integer
                        .parseInt(selectedModel.getMoney()) : 0;
                billMoneyTxt.setText(AppUtils.formatMoney(money,
                        getString(StringResIds.yuan1)));

                int connectState = connection.getState();

                showLoading();

                // When already connected the start command goes out now; otherwise the connect
                // leads to applyState(34), which sends start.
                if (connectState == BluetoothManager.STATE_CONNECTED) {
                    DeviceCommands.start(connection, true);
                } else {
                    connection.connect(bluetoothAdapter
                            .getRemoteDevice(deviceInfo.macAddress));
                }

            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches this handler to the shared connection each time the activity returns to the
        // foreground.
        connection.setHandler(handler);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Same as bindDeviceInfo without the project list request, and the connect is posted 200 ms
     * later through a new Handler on the calling thread instead of running at once.
     */
    private void refreshDevice() {
        if (deviceInfo != null) {
            String modelName = "" + deviceInfo.deviceType;

            projectNameTxt.setText(deviceInfo.projectName);
            deviceNameTxt.setText(deviceInfo.deviceName);
            int money = userInfo.balance + userInfo.freeBalance;
            remainMoneyTxt.setText(AppUtils.formatMoney(money,
                    getString(StringResIds.yuan1)));

        }
        billMoneyTxt.setText(AppUtils.formatMoney(0, getString(StringResIds.yuan1)));
        deviceModelTxt.setText("--");

        if (!bluetoothAdapter.isEnabled()) {
            state = 31;
            applyState(state);
            showBluetoothDialog();
        } else {
            showLoading();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connection
                            .connect(bluetoothAdapter.getRemoteDevice(deviceInfo.macAddress));
                }
            }, 200);
        }
    }
}
