/*
 * scanInFlavor2 builds Scan from the intent started by Main's scan button. Before setup, it swaps
 * the activity's Resources for a subclass that answers R.integer.flavor with 2 and passes every
 * other id through. Scan then handles the scanned text under flavor 2: an id number of a known
 * account opens AccountDetail, an unknown one shows the service's message, and other text opens
 * Browser with the text in its IDNo extra.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.camera.CameraStandIn;

// Flavor 2: an ID-card number scanned opens that account's details (AccountInfoSweptCheck); other text, Browser.
public class ScanIdNumberTest extends ScanTestBase {
    /** Scan as the flavor-2 build has it: the same code, R.integer.flavor 2 (this build is flavor 1). */
    private static Scan scanInFlavor2(String code) {
        // The code is set before login so it is ready when Scan starts reading.
        CameraStandIn.show(code);
        Main main = logInToMain("zhangsan", "123456");
        tap(main, R.id.main_page_scan);
        Intent intent = nextStarted(main);
        ActivityController<Scan> scan = Robolectric.buildActivity(Scan.class, intent);
        Resources base = main.getResources();
        // Once mResources is set on the ContextThemeWrapper, getResources returns it. Setting it
        // before setup means onCreate already sees flavor 2.
        ReflectionHelpers.setField(ContextThemeWrapper.class, scan.get(), "mResources",
                new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        // Only the flavor id is overridden; every other integer comes from the
                        // real resources.
                        return id == R.integer.flavor ? 2 : super.getInteger(id);
                    }
                });
        // setup runs the activity through create, start and resume, which starts the scan.
        return scan.setup().get();
    }

    @Test
    public void idNumberOpensThatAccountsDetails() {
        AccountDetail detail = open(nextStarted(scanInFlavor2("110101200203030033")), AccountDetail.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("郑十"));
    }

    @Test
    public void unknownIdNumberGetsTheServiceMessage() {
        scanInFlavor2("110101199912319999");
        assertEquals("未找到该身份证号对应的账户", toast());
    }

    @Test
    public void otherTextOpensBrowser() {
        Intent browser = nextStarted(scanInFlavor2("图书馆 301 室"));
        assertEquals(Browser.class.getName(), browser.getComponent().getClassName());
        assertEquals("图书馆 301 室", browser.getStringExtra("IDNo"));
        open(browser, Browser.class);
    }
}
