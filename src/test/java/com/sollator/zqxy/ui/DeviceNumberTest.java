package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.lib.core.R;

// Job Z15: device numbers. An operator opens the admin entry as a host does, picks another of its projects, walks its
// bath house down to a bathroom and sets the numbers of its meters, which the service keeps; no bathroom chosen and a
// bathroom without meters get their messages.
public class DeviceNumberTest extends UtilityTestBase {
    @Test
    public void operatorNumbersTheMetersOfABathroom() {
        AdminDeviceSettingNumberActivity screen = open(nextStarted(openAdmin("90001", R.id.device_setting_number)), AdminDeviceSettingNumberActivity.class);
        tap(screen, R.id.setting_number_project_layout);
        pick(R.id.select_project_pop_list, "南校区");
        assertEquals("南校区", ((TextView) screen.findViewById(R.id.setting_number_project_tv)).getText().toString());
        runUntil(() -> screen.findViewById(R.id.setting_number_set_btn).isShown());   // the project has meters to number
        assertEquals("请选择澡堂", toastAfter(() -> tap(screen, R.id.setting_number_set_btn)));
        tap(screen, R.id.setting_number_bath_layout);
        for (String place : new String[]{"南区", "5号楼", "1层", "女浴室"}) pick(R.id.bath_order_pop_list, place);
        assertEquals("女浴室没有水表，不能设置编号", toastAfter(() -> tap(screen, R.id.setting_number_set_btn)));

        tap(screen, R.id.setting_number_bath_layout);
        for (String place : new String[]{"南区", "5号楼", "1层", "男浴室"}) pick(R.id.bath_order_pop_list, place);
        assertEquals("南区-5号楼-1层-男浴室", ((TextView) screen.findViewById(R.id.setting_number_bath_tv)).getText().toString());
        assertEquals("男浴室 2台水表编号1-2", toastAfter(() -> tap(screen, R.id.setting_number_set_btn)));
        tap(screen, R.id.setting_number_exit_set_btn);
        runUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** The host stores the operator's user, opens the admin entry and taps one of its entries. */
    static MainAdminActivity openAdmin(String accNum, int entry) {
        RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", 0).edit()
                .putString("user_info", utility.hostLogin(accNum)).commit();
        MainAdminActivity main = show(MainAdminActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainAdminActivity.class).putExtra("prijName", "北校区").putExtra("accNum", accNum)).get();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(entry).performClick();
        return main;
    }

    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        return toast();
    }

    /** Waits until the open popup's list shows the text, then taps that row. */
    private static void pick(int list, String text) {
        int[] row = {-1};
        runUntil(() -> (row[0] = rowOf(list, text)) >= 0);
        ListView view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
        view.performItemClick(view.getAdapter().getView(row[0], null, view), row[0], row[0]);
    }

    private static int rowOf(int list, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView view = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(list);
        for (int i = 0; view != null && i < view.getAdapter().getCount(); i++) {
            View item = view.getAdapter().getView(i, null, view);
            if (texts(item).equals(text + "|")) return i;
        }
        return -1;
    }
}
