package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import org.junit.Test;

import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z9: other devices. Any other device's code opens its use screen as a device; it runs until the user stops it, also once the screen has let the link go.
public class OtherDeviceTest extends DeviceTestBase {
    @Test
    public void otherDeviceRunsUntilStopped() throws Exception {
        BleDevice machine = device(16, 255);
        MainUserActivity main = openHome("10001");
        tapHome(main, ViewIds.one_other);
        CaptureActivity capture = open(nextStarted(main), CaptureActivity.class);
        scan(capture, "https://device.example/use?mac=C4:10:00:00:00:16");
        AirUsingActivity use = open(nextStarted(capture), AirUsingActivity.class);
        assertEquals("设备", ((TextView) use.findViewById(ViewIds.menu_title)).getText().toString());
        assertState(use, "空调已开启");
        minutes(6);   // the screen lets the idle link go after 5 minutes; the device ends the use by itself
        machine.stopAtDevice();
        runUntil(() -> !machine.isOn() && balance("10001")[0] > 24);
        assertEquals(25.50 - 1.20, balance("10001")[0], 0.01);   // 6 minutes at 0.20
    }
}
