/*
 * Tests a washer, found by the nearby-device search rather than by scanning, through to the end of
 * its wash. The washer is bound from the list and opens the use screen. There the second mode is
 * picked, and the charge and countdown are checked. The test then lets 21 minutes pass so the use
 * screen starts the consumption result by itself.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.zqxy.widget.TimeView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.drawable.R;
import app.drawable.ViewIds;

// Job Z5: washing. A washer found nearby is bound, a mode chosen at its price, the wash counts down and ends by itself.
public class WashingTest extends DeviceTestBase {
    @Test
    public void foundWasherWashesInTheChosenModeAndEnds() {
        // Registers a nearby device, numbered 13, for the search to find.
        device(13, 6);
        MainUserActivity main = openHome("10001");
        WashingChosActivity chose = from(main, ViewIds.one_xiyi, WashingChosActivity.class);
        tap(chose, ViewIds.washing_chose_search);
        SearchBratheDeviceActivity search = open(nextStarted(chose), SearchBratheDeviceActivity.class);
        ListView list = search.findViewById(R.id.device_list);
        // Results come in asynchronously, so the search waits for at least one row.
        runUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.bind_btn).performClick();
        // The controller is kept so the chosen mode can come back to this screen through
        // newIntent.
        ActivityController<EleUsingActivity> screen = show(EleUsingActivity.class, nextStarted(search));
        EleUsingActivity use = screen.get();
        assertState(use, "开始使用");
        tap(use, ViewIds.device_state_img);
        DryerModelActivity modes = open(nextStarted(use), DryerModelActivity.class);
        GridView grid = modes.findViewById(ViewIds.gv_model);
        runUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);   // 快速洗: 3 yuan, 20 minutes
        tap(modes, ViewIds.ele_model_btn);
        screen.newIntent(nextStarted(modes));
        runUntil(() -> balance("10001")[0] < 25.5);
        // 25.50 minus the 3 yuan mode gives 22.50.
        assertEquals(22.50, balance("10001")[0], 0.001);
        assertEquals("3.00元", ((TextView) use.findViewById(ViewIds.monney_bill)).getText().toString());
        TimeView countdown = use.findViewById(ViewIds.washing_time);
        // The countdown's private seconds field should hold about 20 minutes (1200 s, within 2).
        assertEquals(1200, (int) ReflectionHelpers.getField(countdown, "seconds"), 2);
        // One minute more than the 20-minute wash, so it has surely ended.
        minutes(21);
        // No device stop is needed: the ended countdown starts the result screen.
        EleConsumeActivity result = open(nextStarted(use), EleConsumeActivity.class);
        assertEquals("3.0(元)", ((TextView) result.findViewById(ViewIds.consume_amount_txt)).getText().toString());
    }
}
