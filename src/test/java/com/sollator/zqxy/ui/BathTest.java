package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import org.junit.Test;

import app.core.base.model.AppointmentItem;
import app.drawable.R;
import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z2: bath. The meter's code is scanned, the use starts with money held (the appointment query shows the meter in
// use, and so does the bath entry), the user stops it at the meter, and the service's bill and account show its cost.
public class BathTest extends DeviceTestBase {
    @Test
    public void scannedMeterRunsAndItsUseIsBilled() throws Exception {
        BleDevice meter = device(11, 4);
        MainUserActivity main = openHome("10001");
        BathChoseActivity chose = from(main, ViewIds.one_xizao, BathChoseActivity.class);
        tap(chose, ViewIds.washing_chose_scan);
        CaptureActivity capture = open(nextStarted(chose), CaptureActivity.class);
        scan(capture, "C4:10:00:00:00:11");
        AirUsingActivity use = open(nextStarted(capture), AirUsingActivity.class);
        assertState(use, "空调已开启");
        assertEquals(20.50, balance("10001")[0], 0.001);   // 5 yuan held while it runs
        BathChoseActivity entry = from(main, ViewIds.one_xizao, BathChoseActivity.class);   // the entry shows the running use
        runUntil(() -> entry.findViewById(ViewIds.washing_order_item2).isShown());
        assertEquals("1号楼-1单元-3层-浴室03", ((TextView) entry.findViewById(ViewIds.washing_yuyue_address2)).getText().toString());
        tap(chose, ViewIds.bath_chose_query);
        ListView meters = open(nextStarted(chose), WashingQueryActivity.class).findViewById(R.id.device_list);
        runUntil(() -> meters.getAdapter().getCount() > 0);
        assertEquals(1, ((AppointmentItem) meters.getAdapter().getItem(0)).getStatus());   // in use
        minutes(3);
        meter.stopAtDevice();
        runUntil(() -> !meter.isOn() && consumeBills("10001").get(0).getAsJsonObject().get("statusCode").getAsInt() == 1);
        assertFalse(meter.isOn());
        JsonObject bill = consumeBills("10001").get(0).getAsJsonObject();
        assertEquals("1号楼-1单元-3层-浴室03", bill.get("address").getAsString());
        assertEquals(0.90, bill.get("cashAmount").getAsDouble(), 0.01);   // 3 minutes at 0.30
        assertEquals(25.50 - 0.90, balance("10001")[0], 0.01);
    }
}
