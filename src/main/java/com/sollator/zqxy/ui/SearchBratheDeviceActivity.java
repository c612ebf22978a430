/*
 * Lists Bluetooth LE devices found while the screen is visible, adding each MAC once. It asks the
 * service about each new device and swaps in the answer when one comes. Picking a list entry makes
 * the adapter post a message to the handler, which runs bindDevice. bindDevice looks the device up
 * again, saves it in preferences and opens its usage screen. findDevice and bindDevice are static
 * and take any BaseActivity, so other screens can bind a device the same way.
 */
package com.sollator.zqxy.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollator.jxing.ScannerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter2.BindDeviceAdapter;
import app.adapter2.ScanWaterDeviceAdapter;
import app.data.response.DeviceInfo;
import app.data.response.PayResultParams;
import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.R;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.model.UserInfo;
import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 搜索附近的蓝牙设备并绑定: capture_type 4 洗澡, 5 饮水, 6 洗衣. 绑定后设备存为用户的该类设备, 打开使用页面.
 */
public class SearchBratheDeviceActivity extends BaseActivity {
    /**
     * Shared with the adapter, and changed only on the UI thread, from addDevice and the look-up
     * answers.
     */
    private final ArrayList<DeviceInfo> devices = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyText;
    private int captureType;

    /**
     * The adapters post messages carrying the picked DeviceInfo in obj; other message codes are
     * ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 998 BindDeviceAdapter, 999 ScanWaterDeviceAdapter: 绑定这一台
            if (msg.what == 998 || msg.what == 999) {
                bindDevice(SearchBratheDeviceActivity.this, ((DeviceInfo) msg.obj).mac, captureType);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results are moved to the UI thread before they touch the list and the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search_device);
        // OtherChoseActivity sends "type" instead, always for bath devices
        captureType = getIntent().getIntExtra("capture_type", 4);
        initTitleBar(captureType == 5 ? "搜索饮水" : captureType == 6 ? "搜索洗衣" : "搜索洗澡");
        logoutButton.setVisibility(View.GONE);
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // Type 5 gets the water-device adapter; 4, 6 and any other value get the bind adapter.
        adapter = captureType == 5 ? new ScanWaterDeviceAdapter(this, devices, handler)
                : new BindDeviceAdapter(this, devices, handler, prefs);
        ((ListView) findViewById(R.id.device_list)).setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.empty_txt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter or with Bluetooth off, a dialog is shown and no scan starts until a
        // later resume finds it on.
        if (bt == null || !bt.isEnabled()) {
            showBluetoothDialog();
            return;
        }
        // Started on every resume and stopped in onPause, so scanning runs only while the screen
        // is in front.
        bt.startLeScan(scanCallback);
    }

    @Override
    protected void onPause() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt != null) {
            bt.stopLeScan(scanCallback);
        }
        super.onPause();
    }

    private void addDevice(BluetoothDevice device) {
        for (DeviceInfo d : devices) {
            // A device seen again by the scan is ignored, so each MAC is listed and looked up
            // once.
            if (d.mac.equals(device.getAddress())) return;
        }
        final DeviceInfo info = new DeviceInfo();
        info.mac = device.getAddress();
        info.name = device.getName() != null ? device.getName() : getString(StringResIds.new_device);
        devices.add(info);
        emptyText.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // The placeholder entry appears at once, and the service record replaces it if one comes
        // back and the placeholder is still listed.
        findDevice(this, info.mac, new DeviceFound() {
            @Override
            public void onFound(DeviceInfo device) {
                if (device != null && devices.contains(info)) {
                    devices.set(devices.indexOf(info), device);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Key under which the user's device of this kind is kept ("user_brathe", "user_drink", "user_washing"). */
    private static String deviceKey(int captureType) {
        // E.g. 6 gives "user_washing"; any type other than 4, 5 or 6 gives null, and bindDevice
        // then stores only the last-used entry.
        return captureType == 5 ? "user_drink" : captureType == 6 ? "user_washing" : captureType == 4 ? "user_brathe" : null;
    }

    /** The usage screen of a device type, as DeviceAdapter chooses it. */
    public static Class<?> usageScreen(int type) {
        // Types 6, 7 and 8 open EleUsingActivity; every other type, including 4 and 5, opens
        // AirUsingActivity.
        return type == 6 || type == 7 || type == 8 ? EleUsingActivity.class : AirUsingActivity.class;
    }

    /** The answer to a device look-up: the service's record, or null when it does not know the MAC or cannot be reached. */
    public interface DeviceFound {
        void onFound(DeviceInfo device);
    }

    /** Looks the device up by its MAC ("deviceInfo"); the answer comes on the UI thread. */
    public static void findDevice(final BaseActivity activity, final String mac, final DeviceFound found) {
        // Reads the signed-in user from preferences on each call, so the project id and login
        // token are the current ones.
        UserInfo user = AppUtils.getUserInfo(activity.getSharedPreferences("adminInfo", Context.MODE_PRIVATE));
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "deviceInfo").newBuilder();
        urlBuilder.addQueryParameter("deviceID_List", "0");
        urlBuilder.addQueryParameter("PrjID", String.valueOf(user.projectId));
        urlBuilder.addQueryParameter("deviceMac_List", mac);
        // loginCode is the login name and token joined by a comma, e.g. "name,token".
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", user.loginName, user.loginToken));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        // A new client per look-up; enqueue runs the request off the main thread, and both
        // outcomes are passed back through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure shows a toast and still answers with null, so callers
                        // can hide progress or clean up.
                        activity.showToast("网络连接失败");
                        found.onFound(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread, before moving to the UI thread, where it
                // is parsed.
                final String body = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResultParams params = new Gson().fromJson(body, PayResultParams.class);
                        // Only code "0" counts as success; data is then parsed as a list of
                        // devices, and only the first entry is used after normalize().
                        List<DeviceInfo> devices = params == null || !"0".equals(params.code) ? null
                                : new Gson().<List<DeviceInfo>>fromJson(params.data, new TypeToken<ArrayList<DeviceInfo>>() {
                                }.getType());
                        DeviceInfo device = devices == null || devices.isEmpty() ? null : devices.get(0).normalize();
                        if (device != null && device.mac == null) {
                            // A record without a MAC gets the queried MAC in all three MAC fields.
                            device.mac = device.deviceMac = device.macAddress = mac;
                        }
                        found.onFound(device);
                    }
                });
            }
        });
    }

    /**
     * Binds the device: stores it as the user's device of this kind and as the last used one, and opens its
     * usage screen.
     */
    public static void bindDevice(final BaseActivity activity, String mac, final int captureType) {
        // The progress indicator stays up until the look-up answers, on success or failure.
        activity.showProgress();
        findDevice(activity, mac, new DeviceFound() {
            @Override
            public void onFound(DeviceInfo device) {
                activity.hideProgress();
                if (device == null) {
                    activity.showToast("未找到该设备");
                    View scanner = activity.findViewById(ViewIds.capture_preview);
                    // When this runs from a scan screen that has a capture preview, the preview is
                    // restarted so the user can scan again.
                    if (scanner instanceof ScannerView) ((ScannerView) scanner).restartPreviewAfterDelay(0);   // 扫码页: 继续扫
                    return;
                }
                String json = new Gson().toJson(device);
                SharedPreferences prefs = activity.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (deviceKey(captureType) != null) {
                    // The key joins the device-type key with the user key, so each account keeps
                    // its own device of each kind.
                    editor.putString(deviceKey(captureType) + AppUtils.getUserKey(prefs), json);
                }
                editor.putString("last_use_device" + AppUtils.getUserKey(prefs), json);
                // commit writes before returning, so both entries are saved before the usage
                // screen starts.
                editor.commit();
                Intent intent = new Intent(activity, usageScreen(device.getType()));
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceInfo", device);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // Closes the calling search or scan screen, so going back from the usage screen
                // skips it.
                activity.finish();
            }
        });
    }
}
