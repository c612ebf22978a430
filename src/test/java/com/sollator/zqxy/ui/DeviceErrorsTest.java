/*
 * Covers the device screens' failure paths: Bluetooth off and later turned on, a device out of
 * range, an unknown code, and starts the service refuses for lack of money or a card. scanned
 * opens the home for an account, taps the other-devices entry, scans a code and opens the expected
 * screen. Bluetooth is turned on in two steps: the adapter is enabled, then ACTION_STATE_CHANGED
 * with STATE_ON is broadcast, and the screens react to that broadcast. Each test builds its
 * devices before scanning, so the scan finds them.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.WebView;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.drawable.R;
import app.drawable.ViewIds;
import stub.device.BleDevice;

// The device jobs' error paths: Bluetooth off, a device that is not there, a start the service refuses.
public class DeviceErrorsTest extends DeviceTestBase {
    /** Scans the device's code from the "other devices" entry and returns the screen it opens. */
    private static android.app.Activity scanned(String accNum, String code, Class<? extends android.app.Activity> screen) throws Exception {
        MainUserActivity main = openHome(accNum);
        tapHome(main, ViewIds.one_other);
        CaptureActivity capture = open(nextStarted(main), CaptureActivity.class);
        scan(capture, code);
        // With a null screen the capture screen itself is returned, so the caller can check that
        // it stays open after a failed scan.
        return screen == null ? capture : open(nextStarted(capture), screen);
    }

    @Test
    public void bluetoothOffAsksForItAndTurnedOnTheDeviceConnects() throws Exception {
        BleDevice meter = device(11, 4);
        // Bluetooth goes off after the device exists but before the scan, so the use screen opens
        // with the adapter disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        android.app.Activity use = scanned("10001", "C4:10:00:00:00:11", AirUsingActivity.class);
        assertState(use, "蓝牙未开启");
        assertDialogShows("蓝牙未开启，请打开蓝牙后使用");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Once Bluetooth is on, the screen reads "未连接" until the device image is tapped; only that
        // tap connects and starts the device.
        assertState(use, "未连接");
        tap(use, ViewIds.device_state_img);
        assertState(use, "空调已开启");
        assertTrue(meter.isOn());
    }

    @Test
    public void bluetoothTurnedOnConnectsTheMeteredDevice() throws Exception {
        device(14, 7);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        android.app.Activity use = scanned("10001", "C4:10:00:00:00:14", EleUsingActivity.class);
        assertState(use, "蓝牙未开启");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertState(use, "开始使用");   // not left loading with the device image disabled
        assertTrue(use.findViewById(ViewIds.device_state_img).isEnabled());
    }

    @Test
    public void deviceNotThereLeadsToHelpAndAnUnknownCodeFindsNothingTillTheRightOne() throws Exception {
        // outOfRange leaves the device unreachable, so the connection fails and the failure dialog
        // shows.
        device(14, 7).outOfRange();
        android.app.Activity use = scanned("10001", "C4:10:00:00:00:14", EleUsingActivity.class);
        assertState(use, "连接失败");
        assertDialogShows("设备连接失败，请重试");
        tap(use, ViewIds.device_name_txt);   // "未连接到设备?"
        H5Activity help = open(nextStarted(use), H5Activity.class);
        // The help screen's web view must have loaded a URL ending in h5/lbssb.html.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("h5/lbssb.html"));

        // Code 99 matches no device: a toast appears and the capture screen stays open for another
        // scan.
        CaptureActivity capture = (CaptureActivity) scanned("10001", "C4:10:00:00:00:99", null);
        assertEquals("未找到该设备", toast());
        assertFalse(capture.isFinishing());
        scan(capture, "C4:10:00:00:00:14");   // the scan goes on: the right code opens its device
        open(nextStarted(capture), EleUsingActivity.class);
    }

    @Test
    public void serviceRefusesAStartWithoutMoneyOrCard() throws Exception {
        BleDevice meter = device(11, 4);
        scanned("10006", "C4:10:00:00:00:11", AirUsingActivity.class);
        assertDialogShows("余额不足，请先充值");
        assertFalse(meter.isOn());

        BleDevice unit = device(15, 9);
        scanned("10006", "C4:10:00:00:00:15", AirUsingActivity.class);
        assertDialogShows("请先购买: 空调卡");
        assertFalse(unit.isOn());
        // Account 10006 is refused twice, first for its balance on the bath meter and then for the
        // missing air conditioner card; neither device turns on and the 0.50 balance is unchanged,
        // so no money was held.
        assertEquals(0.50, balance("10006")[0], 0.001);
    }
}
