/*
 * Two scan-to-use flows, each ending in a paid bill. A dryer and a charger are each found by
 * scanning, a mode is picked, and the account is charged. Both tests go through chooseFirstMode,
 * which drives home → scanner → use screen → mode screen and back. The test then checks the
 * charged balance, stops the device at its end, and reads the newest consume bill. Both start from
 * account 10001, whose balance begins at 25.50.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import app.drawable.ViewIds;
import stub.device.BleDevice;

// Job Z7: dryer, and the charger beside it. Its code is scanned, a mode chosen, the paid use runs and the device's
// consumption report settles it.
public class DryerTest extends DeviceTestBase {
    @Test
    public void chosenModeRunsAndIsPaid() throws Exception {
        // The first argument matches the last group of the scanned MAC (…:14).
        BleDevice dryer = device(14, 7);
        // The dryer's code is a full URL carrying the MAC, while the charger test below scans the
        // bare MAC, so both code forms reach the use screen.
        EleUsingActivity use = chooseFirstMode(ViewIds.one_chuifengji, "https://device.example/use?mac=C4:10:00:00:00:14",
                DryerModelActivity.class, "1元|吹风5分钟|");
        assertState(use, "吹风中..");
        assertEquals("1.00元", ((TextView) use.findViewById(ViewIds.monney_bill)).getText().toString());
        // The balance changes once the charge is taken, so this waits for it to fall below the
        // starting 25.5.
        runUntil(() -> balance("10001")[0] < 25.5);
        // 25.50 minus the 1元 mode gives 24.50.
        assertEquals(24.50, balance("10001")[0], 0.001);
        // Ending the use from the device side is what makes the use screen start the consumption
        // result.
        dryer.stopAtDevice();
        EleConsumeActivity result = open(nextStarted(use), EleConsumeActivity.class);
        assertEquals("1.0(元)", ((TextView) result.findViewById(ViewIds.consume_amount_txt)).getText().toString());
        assertEquals("吹风5分钟", ((TextView) result.findViewById(ViewIds.consume_model)).getText().toString());
        // Index 0 is taken as the bill of this use.
        JsonObject bill = consumeBills("10001").get(0).getAsJsonObject();
        assertEquals("吹风机", bill.get("title").getAsString());
        assertTrue(bill.get("cashAmount").getAsDouble() == 1.0 && bill.get("statusCode").getAsInt() == 1);
    }

    @Test
    public void chargerChargesInTheChosenModeAndIsPaid() throws Exception {
        BleDevice charger = device(17, 8);
        EleUsingActivity use = chooseFirstMode(ViewIds.one_other, "C4:10:00:00:00:17", ElectricityModelActivity.class, "2元|充电1小时|");
        assertState(use, "充电中..");
        runUntil(() -> balance("10001")[0] < 25.5);
        // 25.50 minus the 2元 charging mode gives 23.50.
        assertEquals(23.50, balance("10001")[0], 0.001);
        charger.stopAtDevice();
        open(nextStarted(use), EleConsumeActivity.class);
        JsonObject bill = consumeBills("10001").get(0).getAsJsonObject();
        assertEquals("充电", bill.get("title").getAsString());
        assertTrue(bill.get("cashAmount").getAsDouble() == 2.0 && bill.get("statusCode").getAsInt() == 1);
    }

    /** From the home entry the device's code is scanned, its mode screen shows the first mode's card, and that mode is chosen. */
    private static EleUsingActivity chooseFirstMode(int entry, String code, Class<? extends Activity> modeScreen, String card) throws Exception {
        MainUserActivity main = openHome("10001");
        tapHome(main, entry);
        CaptureActivity capture = open(nextStarted(main), CaptureActivity.class);
        scan(capture, code);
        // The controller is kept instead of just the activity so the chosen mode can later be
        // delivered to this same instance with newIntent.
        ActivityController<EleUsingActivity> screen = show(EleUsingActivity.class, nextStarted(capture));
        EleUsingActivity use = screen.get();
        assertState(use, "开始使用");
        tap(use, ViewIds.device_state_img);
        Activity modes = open(nextStarted(use), modeScreen);
        GridView grid = modes.findViewById(ViewIds.gv_model);
        // The grid gets its adapter only later, so reading item 0 before this would fail.
        runUntil(() -> grid.getAdapter() != null);
        // texts joins every text on the card, each followed by "|", giving price then name.
        assertEquals(card, texts(grid.getAdapter().getView(0, null, grid)));   // its price and name
        // Selects position 0 without an item view.
        grid.performItemClick(null, 0, 0);
        tap(modes, ViewIds.ele_model_btn);
        screen.newIntent(nextStarted(modes));   // the screen is singleTask: the mode comes back to it
        return use;
    }
}
