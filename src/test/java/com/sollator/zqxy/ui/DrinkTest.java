package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import app.drawable.R;
import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z6: drinking water. A water meter found nearby is linked, water runs with money held, and the bill shows what was
// drawn; the same meter serves a second use in the same session.
public class DrinkTest extends DeviceTestBase {
    @Test
    public void foundMeterPoursAndItsWaterIsBilled() {
        BleDevice meter = device(12, 5);
        MainUserActivity main = openHome("10001");
        DrinkChoseActivity chose = from(main, ViewIds.one_yinshui, DrinkChoseActivity.class);
        for (double before : new double[]{25.50, 25.30}) {   // the same meter twice in one session
            tap(chose, ViewIds.washing_chose_search);
            SearchBratheDeviceActivity search = open(nextStarted(chose), SearchBratheDeviceActivity.class);
            ListView list = search.findViewById(R.id.device_list);
            runUntil(() -> list.getAdapter().getCount() > 0);
            list.getAdapter().getView(0, null, list).findViewById(ViewIds.link_btn).performClick();
            AirUsingActivity use = open(nextStarted(search), AirUsingActivity.class);
            assertState(use, "空调已开启");
            assertEquals(before - 1, balance("10001")[0], 0.001);   // 1 yuan held
            minutes(2);
            meter.stopAtDevice();
            runUntil(() -> consumeBills("10001").get(0).getAsJsonObject().get("statusCode").getAsInt() == 1 && balance("10001")[0] > before - 1);
            JsonObject bill = consumeBills("10001").get(0).getAsJsonObject();
            assertEquals("饮水", bill.get("title").getAsString());
            assertEquals(0.20, bill.get("cashAmount").getAsDouble(), 0.01);   // 2 minutes at 0.10
            assertEquals(before - 0.20, balance("10001")[0], 0.01);
            use.finish();
        }
    }
}
