/*
 * Reuses the scanner screen, but instead of binding it registers the scanned MAC as an unnamed
 * device through BluetoothDeviceRegisterActivity.registerDevice.
 */
package com.sollator.zqxy.ui.admin;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import app.data.response.DeviceInfo;

/** 管理员扫设备上的二维码登记设备 (capture_type 256). */
public class AdminCaptureActivity extends CaptureActivity {
    @Override
    protected void onDeviceScanned(String mac) {
        DeviceInfo device = new DeviceInfo();
        device.mac = mac;
        BluetoothDeviceRegisterActivity.registerDevice(this, device);
    }
}
