package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z7: dryer. Its code is scanned, a mode chosen, the paid use runs and the dryer's consumption report settles it.
public class DryerTest extends DeviceTestBase {
    @Test
    public void chosenModeRunsAndIsPaid() throws Exception {
        BleDevice dryer = device(14, 7);
        MainUserActivity main = openHome("10001");
        tapHome(main, ViewIds.one_chuifengji);
        CaptureActivity capture = open(nextStarted(main), CaptureActivity.class);
        scan(capture, "https://device.example/use?mac=C4:10:00:00:00:14");
        ActivityController<EleUsingActivity> screen = show(EleUsingActivity.class, nextStarted(capture));
        EleUsingActivity use = screen.get();
        assertState(use, "开始使用");
        tap(use, ViewIds.device_state_img);
        DryerModelActivity modes = open(nextStarted(use), DryerModelActivity.class);
        GridView grid = modes.findViewById(ViewIds.gv_model);
        runUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);   // 吹风5分钟, 1 yuan
        tap(modes, ViewIds.ele_model_btn);
        screen.newIntent(nextStarted(modes));   // the screen is singleTask: the mode comes back to it
        assertState(use, "吹风中..");
        assertEquals("1.00元", ((TextView) use.findViewById(ViewIds.monney_bill)).getText().toString());
        runUntil(() -> balance("10001")[0] < 25.5);
        assertEquals(24.50, balance("10001")[0], 0.001);
        dryer.stopAtDevice();
        EleConsumeActivity result = open(nextStarted(use), EleConsumeActivity.class);
        assertEquals("1.0(元)", ((TextView) result.findViewById(ViewIds.consume_amount_txt)).getText().toString());
        JsonObject bill = consumeBills("10001").get(0).getAsJsonObject();
        assertEquals("吹风机", bill.get("title").getAsString());
        assertTrue(bill.get("cashAmount").getAsDouble() == 1.0 && bill.get("statusCode").getAsInt() == 1);
    }
}
