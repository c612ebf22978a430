package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import org.junit.Test;

import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z8: air conditioner. The user's card for its area shows, the rate goes down, it runs, and the user switches it off at the unit.
public class AirConditionerTest extends DeviceTestBase {
    @Test
    public void cardHolderRunsTheUnitAndPaysItsRate() throws Exception {
        BleDevice unit = device(15, 9);
        MainUserActivity main = openHome("10001");
        tapHome(main, ViewIds.one_other);
        CaptureActivity capture = open(nextStarted(main), CaptureActivity.class);
        scan(capture, "C4:10:00:00:00:15");
        AirUsingActivity use = open(nextStarted(capture), AirUsingActivity.class);
        TextView card = use.findViewById(ViewIds.air_card_time);
        runUntil(() -> card.getText().length() > 0);
        assertEquals("空调卡 2027-06-30到期", card.getText().toString());
        assertTrue(card.isShown() && !use.findViewById(ViewIds.air_card_buy).isShown());   // the card, not the buy button
        assertState(use, "空调已开启");
        minutes(4);
        unit.stopAtDevice();
        runUntil(() -> !unit.isOn() && balance("10001")[0] > 23);
        assertEquals(25.50 - 0.20, balance("10001")[0], 0.01);   // 4 minutes at 0.05
    }
}
