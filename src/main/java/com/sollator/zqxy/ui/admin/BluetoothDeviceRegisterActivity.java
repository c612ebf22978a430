/*
 * Lets an admin register nearby Bluetooth LE devices with the service. While the screen is
 * resumed, scan results add one row per new MAC. Each new row is looked up through
 * SearchBratheDeviceActivity.findDevice, so the service's record of a known device replaces its
 * placeholder. A row action arrives as a Handler message and goes through the static
 * registerDevice, which AdminCaptureActivity also uses. That method calls "registerDevice",
 * refreshes the row and shows the outcome in a TipsDialog.
 */
package com.sollator.zqxy.ui.admin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sollator.zqxy.ui.BaseActivity;
import com.sollator.zqxy.ui.SearchBratheDeviceActivity;

import java.io.IOException;
import java.util.ArrayList;

import app.adapter2.DeviceAdapter;
import app.data.response.BaseResponse;
import app.data.response.DeviceInfo;
import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.R;
import app.drawable.StringResIds;
import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 管理员登记附近的蓝牙设备: 列出搜到的设备, 登记 (或更新) 到当前项目, 已登记的可直接试用.
 */
public class BluetoothDeviceRegisterActivity extends BaseActivity {
    /**
     * Passed to DeviceAdapter, so each change here must be followed by notifyDataSetChanged for
     * the rows to redraw. Scan results change it only inside runOnUiThread.
     */
    private final ArrayList<DeviceInfo> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private TextView emptyText;

    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread sends
     * them. What 1001 expects a DeviceInfo in obj; other codes are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1001 DeviceAdapter: 登记或更新这一台
            if (msg.what == 1001) {
                registerDevice(BluetoothDeviceRegisterActivity.this, (DeviceInfo) msg.obj);
            }
        }
    };

    /**
     * LE scan results may arrive off the main thread, so the list work is posted to the UI thread.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Entries are compared by MAC, so repeated advertisements of one device add
                    // only one row, whether that row is still a placeholder or already a record.
                    for (DeviceInfo d : devices) {
                        if (d.mac.equals(device.getAddress())) return;
                    }
                    // a device the service does not know is a new one, to register
                    final DeviceInfo info = new DeviceInfo();
                    info.mac = device.getAddress();
                    // The placeholder uses the new_device string as its name until a record
                    // replaces it.
                    info.name = getString(StringResIds.new_device);
                    devices.add(info);
                    emptyText.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // The lookup result goes to showRecord; a null result leaves the placeholder
                    // in place.
                    SearchBratheDeviceActivity.findDevice(BluetoothDeviceRegisterActivity.this, info.mac,
                            new SearchBratheDeviceActivity.DeviceFound() {
                                @Override
                                public void onFound(DeviceInfo known) {
                                    showRecord(info, known);
                                }
                            });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search_device);
        initTitleBar(getString(StringResIds.device_register));
        logoutButton.setVisibility(View.GONE);
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        adapter = new DeviceAdapter(this, devices, handler, prefs);
        ((ListView) findViewById(R.id.device_list)).setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.empty_txt);
    }

    /** The row of the device shows the service's record of it, when the service has one. */
    private void showRecord(DeviceInfo device, DeviceInfo known) {
        // Finds the placeholder with equals through contains and indexOf, then replaces it at the
        // same position. If the row is gone or the service has no record, nothing changes. For
        // example, devices [A, B] with B's record R becomes [A, R].
        if (known != null && devices.contains(device)) {
            devices.set(devices.indexOf(device), known);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning starts on every resume and stops in onPause, so it runs only while the screen
        // is in front.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, the dialog is shown and no scan starts; the next
        // resume checks again.
        if (bt == null || !bt.isEnabled()) {
            showBluetoothDialog();
            return;
        }
        bt.startLeScan(scanCallback);
    }

    @Override
    protected void onPause() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        if (bt != null) {
            // The scan is stopped whenever an adapter exists, even if onResume did not start one.
            bt.stopLeScan(scanCallback);
        }
        super.onPause();
    }

    /** Registers the device under the admin's project ("registerDevice") and shows the outcome. */
    static void registerDevice(final BaseActivity activity, final DeviceInfo device) {
        final com.sollator.zqxy.widget.TipsDialog dialog = com.sollator.zqxy.widget.TipsDialog.create(activity);
        app.model.UserInfo user = AppUtils.getUserInfo(activity.getSharedPreferences("adminInfo", Context.MODE_PRIVATE));
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "registerDevice").newBuilder();
        urlBuilder.addQueryParameter("PrjID", String.valueOf(user.projectId));
        urlBuilder.addQueryParameter("OPID", String.valueOf(user.operatorId));
        urlBuilder.addQueryParameter("DevMac", device.mac);
        // A null name is sent as an empty DevName parameter.
        urlBuilder.addQueryParameter("DevName", device.name == null ? "" : device.name);
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", user.loginName, user.loginToken));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        new okhttp3.OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so every outcome goes through show,
                // which posts to the UI thread.
                show(activity, dialog, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BaseResponse result;
                try {
                    // Success depends on the parsed code alone. Malformed JSON becomes null and
                    // ends in the failure message.
                    result = new Gson().fromJson(response.body().string(), BaseResponse.class);
                } catch (JsonParseException e) {
                    result = null;
                }
                if (result != null && "0".equals(result.getCode())) {
                    // the service's record of the registered device: its place, and in the list its row
                    SearchBratheDeviceActivity.findDevice(activity, device.mac, new SearchBratheDeviceActivity.DeviceFound() {
                        @Override
                        public void onFound(DeviceInfo known) {
                            // Only the register screen has a row to refresh; any other caller gets
                            // just the dialog.
                            if (activity instanceof BluetoothDeviceRegisterActivity) {
                                ((BluetoothDeviceRegisterActivity) activity).showRecord(device, known);
                            }
                            // When a record is found, the message adds its name and then its
                            // address in full-width parentheses after "登记成功：".
                            show(activity, dialog, known == null ? "登记成功" : "登记成功：" + known.name + "（" + known.address + "）");
                        }
                    });
                    // Returning here keeps the failure message from being shown as well.
                    return;
                }
                // The server's message is used when there is one; with no parse result or no
                // message, "登记失败" is shown.
                show(activity, dialog, result != null && result.getMessage() != null ? result.getMessage() : "登记失败");
            }
        });
    }

    /**
     * Sets title, message and the OK button again on every call, and OK only dismisses the dialog.
     */
    private static void show(final BaseActivity activity, final com.sollator.zqxy.widget.TipsDialog dialog, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setTitle(activity.getString(StringResIds.tips));
                dialog.setMessage(message);
                dialog.setPositiveText(activity.getString(StringResIds.ok));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
