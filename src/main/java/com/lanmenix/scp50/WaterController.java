package com.lanmenix.scp50;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import app.valve.AltBleDriver;
import app.valve.BleDriver;
import app.valve.ValveBridge;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页烧水控制
 * */

public class WaterController extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    /**
     * Its visibility is controlled by the page through toggleNavTool, and tapping it starts the
     * scanner.
     */
    private ImageButton scanButton;
    private BleDriver bleDriver;

    /**
     * Runs once per install. The prompted flag is saved after the first check, whether or not the
     * dialog was shown.
     */
    private void checkGpsPrompt() {
        // GPS 定位状态提示
        if (DataAccess.isGpsStatusPrompted()) {
            return;
        }

        if (!new AppHelper(this).isLocationEnabled()) {
            new CommonAlertDialog(this,
                    getString(R.string.location_not_enable),
                    getString(R.string.location_disable_warning),
                    true
            ).show();
        }

        DataAccess.saveGpsPrompt();
    }

    /**
     * Actions with no "action" key and unknown actions are ignored.
     */
    private void handleAction(HashMap<String, String> map) {
        String action = map.get("action");
        if (action == null) {
            return;
        }

        switch (action) {
            case "closeWin":
                // super.finish() skips the web-history back navigation, so the activity closes at
                // once.
                super.finish();
                break;
            case "openScan":
                startScanActivity();
                break;
            // 检查蓝牙的开启状态
            case "checkBluetooth":
                boolean enabled = bleDriver.isBluetoothEnabled();
                // checkBluetooth reports "1" when Bluetooth is on and "0" when it is off.
                String ok = enabled ? "1" : "0";
                String message = getString(enabled ? R.string.ble_enabled : R.string.ble_not_enable);
                bleDriver.callJs(ok, "", message, "checkBluetoothCB");
                break;
            // 提示开启蓝牙
            case "hintBluetooth":
                bleDriver.enableBluetooth(this);
                break;
            // 是否显示导航中的扫码按钮
            case "toggleNavTool":
                String type = map.get("Type");
                scanButton.setVisibility(
                        (type == null || !type.equals("1")) ? View.INVISIBLE : View.VISIBLE);
                break;
            // 查询蓝牙连接状态
            case "fetchConnectState":
                boolean connected = bleDriver.isConnected();
                // Unlike checkBluetooth, the not-connected code here is "2", not "0".
                ok = connected ? "1" : "2";
                message = getString(
                        connected ? R.string.bluetooth_connected : R.string.bluetooth_disconnected);
                bleDriver.callJs(ok, "", message, "connectStateCallback");
                break;
            // 连接或断开蓝牙
            case "connectBluetooth":
                String bleId = map.get("BleID");
                AppHelper.ignore("Connect BLE:" + bleId);
                type = map.get("Type");
                // Type "1" connects to BleID. Any other Type, including a missing one, releases
                // the current connection.
                if (type == null || !type.equals("1")) {
                    bleDriver.release(this);
                } else {
                    connectBle(bleId);
                }
                break;
            // 蓝牙
            case "waterWithBluetooth":
                bleDriver.onValveRequest(map);
                break;
            case "getDeviceStatus":
                // The account number is added to the page's map before the status request goes to
                // the driver.
                map.put("AccNum", DataAccess.getAccNum());
                bleDriver.onStatusRequest(map);
                break;
            // 拉取一笔流水
            case "fetchTranscationFlow":
                bleDriver.onNoop(map);
                break;
        }
    }

    /**
     * The id must be exactly 12 characters, otherwise the page gets code "0". If the same id is
     * already connected, success is reported without reconnecting. A different connected device is
     * released before the new connect.
     */
    private void connectBle(String id) {
        // 先检查蓝牙的 MAC 地址是否正常
        if (id == null || id.length() != 12) {
            bleDriver.callJs("0", "",
                    getString(R.string.bluetooth_id_error),
                    "sendBleResult");
            return;
        }
        // 判断是否与已连接的是同一设备
        if (bleDriver.isConnected()) {
            // 这说明与已经连接的是同一个设备
            if (id.equals(bleDriver.getDeviceId())) {
                bleDriver.callJs("1", "",
                        getString(R.string.ble_connected),
                        "sendBleResult");
                return;
            }
            bleDriver.release(this);
        }
        bleDriver.connect(this, id);
    }

    private void handleH5Call(String url) {
        // 解析出参数的 json 字符串
        String jsonString = Uri.parse(url).getQueryParameter("paramjson");
        // URLs without "paramjson" are ignored. Malformed JSON is printed and dropped, so the page
        // gets no callback.
        if (jsonString == null) {
            return;
        }
        try {
            // 将 json 字符串中的 key-value 提取出来并执行
            handleAction(parseParams(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.getString coerces non-string values to text. For example, {"Type":1} gives "1",
     * which is why handleAction can compare Type with "1".
     */
    private HashMap<String, String> parseParams(String jsonString) throws JSONException {
        JSONObject object = new JSONObject(jsonString);
        Iterator<String> keys = object.keys();
        HashMap<String, String> map = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    /**
     * 初始化 Ble Driver
     * @param type 烧水设备的类型
     * */
    private void initBleDriver(int type) {
        switch (type) {
            case 100001:
                bleDriver = new ValveBridge(webView);
                break;
            case 100002:
                bleDriver = new AltBleDriver(webView);
                break;
        }
    }

    private void startScanActivity() {
        Intent intent = new Intent(this, Scan.class);
        // requestCode 1 is what onActivityResult uses to tell a scan result from the
        // Bluetooth-enable result.
        intent.putExtra("data", 1);
        startActivityForResult(intent, 1);
    }

    // 网页后退
    @Override
    public void finish() {
        // Back navigation moves through page history first and closes the activity only at the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1 is a scan. A cancelled scan sends nothing to the page.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) { // 扫码
                String deviceId = data.getStringExtra("data");
                if (deviceId == null) {
                    bleDriver.callJs("0", "", getString(R.string.scan_failed), "sendScanInfo");
                } else {
                    // Each "%" in the scanned id is written as "%25" before it goes to the page.
                    // For example, "a%b" becomes "a%25b".
                    bleDriver.callJs("1", deviceId.replace("%", "%25"), getString(R.string.scan_success), "sendScanInfo");
                }
            }
        } else if (resultCode == RESULT_OK) { // 开启蓝牙
            bleDriver.callJs("1", "", getString(R.string.ble_enabled), "hintBluetoothCB");
        } else { // 拒绝开启蓝牙
            bleDriver.callJs("0", "", getString(R.string.user_refuse_open_ble), "hintBluetoothCB");
        }
    }

    @Override
    public void onClick(View view) { // 点击右上角的扫码
        startScanActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_controller);
        // Starts blank. The page title fills it later through onReceivedTitle.
        setTitleText("");

        webView = (WebView) findViewById(R.id.water_controller_web);
        scanButton = (ImageButton) findViewById(R.id.title_scan);

        Intent intent = getIntent();
        // WebView 连接蓝牙
        initBleDriver(intent.getIntExtra("Type", 100001));

        String url = intent.getStringExtra("Url");
        // Without a Url the page, its handlers and the GPS prompt are all skipped.
        if (url == null) {
            return;
        }
        AppHelper.ignore(url);

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true); // 支持网页的 WebView 都必须支持 JS
        settings.setAllowFileAccess(true); // 支持 WebView 访问本地文件

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppHelper.ignore("loading = " + url);
                // Returning true stops the WebView from navigating to the command URL. Every other
                // URL loads normally.
                if (url.startsWith("com.lanmenix.h5call://?")) { // 协议解析
                    handleH5Call(url);
                    return true;
                } else {
                    return false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 如果 url 里面含有 Title，就不主动更换标题
                if (!url.contains(title)) {
                    setTitleText(title);
                }
            }
        });

        // 加载需要显示的网页
        webView.loadUrl(url);

        checkGpsPrompt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the page the device is disconnected before the driver releases its connection.
        bleDriver.callJs("2", "", getString(R.string.bluetooth_disconnected), "sendBleResult");
        bleDriver.release(this);
    }
}
