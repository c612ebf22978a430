/*
 * Checks the service home's routing. For account 10001, each entry tapped starts the expected
 * screen. For account 10002, with no project, recharge asks for a device binding first, and the
 * card entry opens the bound-card page.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import app.drawable.ViewIds;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

// Job Z1: the service home under the project name; each entry opens its screen; the projectId and cardStatus checks.
public class ServiceHomeTest extends UtilityTestBase {
    private static void assertOpens(MainUserActivity main, int entry, Class<?> screen) {
        tapHome(main, entry);
        Intent next = nextStarted(main);
        // A tap that starts nothing compares the class name with null and fails on an assertion,
        // not a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainUserActivity main = openHome("10001");
        assertEquals("北校区", ((TextView) main.findViewById(ViewIds.menu_title)).getText().toString());
        assertOpens(main, ViewIds.one_xizao, BathChoseActivity.class);
        assertOpens(main, ViewIds.one_zaotang, BathOrderActivity.class);
        assertOpens(main, ViewIds.one_xiyi, WashingChosActivity.class);
        assertOpens(main, ViewIds.one_yinshui, DrinkChoseActivity.class);
        // The dryer entry starts the QR scanner, not a dryer screen.
        assertOpens(main, ViewIds.one_chuifengji, CaptureActivity.class);
        assertOpens(main, ViewIds.my_bill_layout, MyBillInfoActivity.class);
        assertOpens(main, ViewIds.one_rechage_layout, RechageActivity.class);
        assertOpens(main, ViewIds.my_card_bind, CardScanActivity.class);
        assertOpens(main, ViewIds.my_repair_layout, RepairActivity.class);
        assertOpens(main, ViewIds.my_question, H5Activity.class);
        // the use-code entry asks the service first: no code set yet opens the setting screen
        assertOpens(main, ViewIds.my_code_setting_layout, CodeSettingActivity.class);
    }

    @Test
    public void userWithoutProjectIsAskedToBindADevice() {
        MainUserActivity main = openHome("10002");
        tapHome(main, ViewIds.one_rechage_layout);
        assertDialogShows("绑定");
        // Nothing starts until the binding dialog is confirmed.
        assertNull(shadowOf(main).getNextStartedActivity());
        tapDialog("确定");
        Intent search = nextStarted(main);
        assertEquals(SearchBratheDeviceActivity.class.getName(), search.getComponent().getClassName());
        // The search screen must receive capture_type 4; a missing extra reads 0 and fails.
        assertEquals(4, search.getIntExtra("capture_type", 0));
        // a bound card opens the card's page instead of the scanner
        assertOpens(main, ViewIds.my_card_bind, CardBindSucessActivity.class);
    }
}
