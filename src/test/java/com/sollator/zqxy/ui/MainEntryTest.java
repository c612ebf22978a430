/*
 * Both of the module's entry screens open from a host-built intent, with no stored login. The user
 * entry must show the service home tab titled with the project name and keep the account number.
 * The admin entry must show the device registration tab.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmenix.scp50.CardAppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.bill.ui.DeviceRegisterFragment;
import app.bill.ui.HomeServiceFragment;
import app.drawable.AppConfig;
import app.drawable.ViewIds;

// Job: a host opens the utility module's entries with the extras "prijName" and "accNum".
public class MainEntryTest extends CardAppTestBase {
    /**
     * Shared by both tests: prijName becomes the title shown, accNum the account.
     */
    private static Intent hostIntent(Class<?> entry) {
        return new Intent(RuntimeEnvironment.getApplication(), entry)
                .putExtra("prijName", "北校区").putExtra("accNum", "10001");
    }

    @Test
    public void userEntryShowsTheServicesUnderTheProjectName() {
        MainUserActivity main = show(MainUserActivity.class, hostIntent(MainUserActivity.class)).get();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(ViewIds.realtabcontent);
        assertTrue(tab instanceof HomeServiceFragment);
        assertEquals("北校区", ((TextView) tab.getView().findViewById(ViewIds.menu_title)).getText().toString());
        // The entry copies the accNum extra into this static field.
        assertEquals("10001", AppConfig.accNum);
    }

    @Test
    public void adminEntryShowsDeviceRegistration() {
        MainAdminActivity main = show(MainAdminActivity.class, hostIntent(MainAdminActivity.class)).get();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(ViewIds.realtabcontent);
        assertTrue(tab instanceof DeviceRegisterFragment);
        // isShown is true only when the layout and every ancestor are visible and attached.
        assertTrue(tab.getView().findViewById(ViewIds.bluetooth_device_register_layout).isShown());
    }
}
