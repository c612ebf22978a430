/*
 * Tests WaterController, a WebView page that works a Bluetooth water valve. openWater logs in,
 * starts the screen through ServiceMenuHandler with a water code, and gathers the page's button
 * links. press hands one link to the WebView client, as a tap would, and returns the JSON that the
 * app sends back by loading a javascript:native callback URL. Tests create a WaterValve, connect,
 * open and close it, and check the status, money and use record reported.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.ServiceMenuHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.valve.BleConnector;
import stub.valve.WaterValve;

// Job W: the hot-water page (ServiceMenuHandler's water codes → WaterController) works the valve over Bluetooth.
public class WaterControllerTest extends CardAppTestBase {
    private WaterController water;
    private WebView web;
    /**
     * Maps each button label to its link, filled from the loaded page's anchors.
     */
    private final Map<String, String> buttons = new HashMap<>();

    @Before
    public void bluetoothOnAndLocationAllowed() throws ReflectiveOperationException {
        // a new process has a new connector, on this process's adapter
        Class<?> holder = Class.forName("app.valve.BleConnector$InstanceHolder");
        // The private no-argument constructor is opened so a fresh connector can be written into
        // InstanceHolder's static instance field; the null target is allowed because the field is
        // static.
        Constructor<BleConnector> connector = BleConnector.class.getDeclaredConstructor();
        connector.setAccessible(true);
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, connector.newInstance());
        // Each test starts with the adapter on and fine location granted; the off case turns the
        // adapter off later.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Logs in, starts the water code as HomeAdapter does, and reads the buttons of the page the screen loaded. */
    private void openWater(int code) throws Exception {
        openWater("zhangsan", "123456", code);
    }

    private void openWater(String user, String password, int code) throws Exception {
        Main main = logInToMain(user, password);
        new ServiceMenuHandler(main).checkAndStart(code);
        water = open(nextStarted(main), WaterController.class);
        web = water.findViewById(R.id.water_controller_web);
        // The page is fetched again from its last loaded URL, and each anchor's text and href
        // become one button entry.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            Matcher link = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)</a>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (link.find()) buttons.put(link.group(2), link.group(1));
        }
    }

    /** A tap on the page's button: the WebView hands its link to the app; returns the app's answer to the page. */
    private JSONObject press(String button, String callback) throws Exception {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, buttons.get(button));
        String prefix = "javascript:native." + callback + "(";
        // The app answers by loading javascript:native.<callback>(<json>); the JSON lies between
        // the prefix and the final parenthesis, so "javascript:native.sendBleResult({...})" yields
        // "{...}".
        runUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith(prefix));
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith(prefix));
        return new JSONObject(call.substring(prefix.length(), call.length() - 1));
    }

    @Test
    public void valveOpensForAUseAndClosingReportsTheMoneyUsed() throws Exception {
        WaterValve valve = new WaterValve("C1:02:03:04:05:06");
        openWater("zhaoliu", "246810", 100001);   // WaterType 1: HomeAdapter's code for zhaoliu
        assertEquals(water.getString(R.string.bluetooth_connected), press("连接", "sendBleResult").getString("msg"));
        JSONObject status = press("设备状态", "sendDeviceStatus");
        assertEquals("1", status.getString("code"));
        assertEquals(0, status.getJSONObject("data").getInt("Status"));

        assertEquals(water.getString(R.string.open_valve_success), press("开阀", "sendWaterResult").getString("msg"));
        assertTrue(valve.isOpen());
        assertEquals(1, press("设备状态", "sendDeviceStatus").getJSONObject("data").getInt("WalletNum"));
        // Water runs while the looper advances; closing after 3 s reports Money 0.03, as 2 s gives
        // 0.02 for the other type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // water runs for 3 s

        JSONObject closed = press("关阀", "sendWaterResult");
        assertEquals(water.getString(R.string.close_valve_success), closed.getString("msg"));
        assertEquals("0.03", closed.getJSONObject("data").getString("Money"));
        assertFalse(valve.isOpen());
    }

    @Test
    public void theOtherValveTypeReportsTheUseRecordOnClosing() throws Exception {
        WaterValve valve = new WaterValve("C1:02:03:04:05:06");
        openWater(100002);
        press("连接", "sendBleResult");
        assertEquals("0", press("设备状态", "sendDeviceStatus").getJSONObject("data").getString("Status"));
        assertEquals("1", press("开阀", "sendWaterResult").getJSONObject("data").getString("Status"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Asking for the use record leaves the valve closed, and the record arrives as Base64
        // bytes.
        JSONObject record = press("消费记录", "TranscationFlowCallback");
        assertFalse(valve.isOpen());
        byte[] flow = Base64.decode(record.getJSONObject("data").getString("transcationFlowStr"), Base64.DEFAULT);
        // Bytes 3 and 4 hold the account low byte first: 10001 is 0x2711, so flow[3] is 0x11 and
        // flow[4] is 0x27; byte 10 holds hundredths, 2 for 0.02.
        assertEquals(10001, (flow[3] & 0xff) | (flow[4] & 0xff) << 8);   // the account that used it
        assertEquals(2, flow[10]);                                      // 0.02 used
    }

    @Test
    public void bluetoothOffOrNoValveGetTheCodesAnswers() throws Exception {
        openWater(100001);
        // Turning the adapter off after the page has loaded makes the check answer code "0" with
        // the not-enabled message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        JSONObject check = press("检查蓝牙", "checkBluetoothCB");
        assertEquals("0", check.getString("code"));
        assertEquals(water.getString(R.string.ble_not_enable), check.getString("msg"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, buttons.get("连接"));
        // No valve exists in this test, so after 11 s of scanning the app still answers the page
        // through sendBleResult.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));   // nothing answers the scan
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:native.sendBleResult("));
    }
}
