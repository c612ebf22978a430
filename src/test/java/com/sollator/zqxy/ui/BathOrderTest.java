package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.base.model.WaterAppointItem;
import app.drawable.ViewIds;

// Job Z3: the bath house's areas, rooms and water meters in the popup lists; a booked code's detail, and cancelling it.
public class BathOrderTest extends UtilityTestBase {
    /** Picks the first entry of the popup list once it shows the name. */
    private static void pick(String name) {
        runUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView shown = popup == null ? null : popup.getContentView().findViewById(ViewIds.bath_order_pop_list);
            return shown != null && shown.getCount() > 0 && name.equals(((app.model.OrderItem) shown.getItemAtPosition(0)).name);
        });
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.bath_order_pop_list);
        assertEquals(name, ((app.model.OrderItem) list.getItemAtPosition(0)).name);
        list.performItemClick(null, 0, 0);
    }

    /** The men's bath room's water meters as the grid shows them: name and state (1 free, 0 booked or in use). */
    private static String meters(MainUserActivity main) {
        BathOrderActivity order = from(main, ViewIds.one_zaotang, BathOrderActivity.class);
        pick("北区");
        pick("1号楼");
        pick("3层");
        pick("男浴室");
        GridView grid = order.findViewById(ViewIds.bath_order_gv);
        runUntil(() -> grid.getCount() > 0);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            WaterAppointItem item = (WaterAppointItem) grid.getItemAtPosition(i);
            all.append(item.getName()).append(':').append(item.getState()).append(' ');
        }
        order.finish();
        return all.toString().trim();
    }

    @Test
    public void bookedMeterShowsItsCodeAndIsCancelled() {
        MainUserActivity main = openHome("10003");
        assertEquals("01号水表:1 02号水表:0 03号水表:1", meters(main));

        // the use-code screen holds the bath while a booking stands, and leads to the booking's detail
        CodeSettingSucessActivity codes = from(main, ViewIds.my_code_setting_layout, CodeSettingSucessActivity.class);
        runUntil(() -> codes.progressDialog != null && !codes.progressDialog.isShowing());
        tap(codes, ViewIds.code_setting_sucess_tg_btn);
        assertDialogShows("已预约设备，该功能不能启用");
        tapDialog("取消预约");
        BathOrderInfoActivity info = open(nextStarted(codes), BathOrderInfoActivity.class);
        runUntil(() -> texts(info.getWindow().getDecorView()).contains("取消预约"));
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("5|8|2|") && shown.contains("2026-12-17 20:00"));

        tap(info, ViewIds.bath_order_close_btn);
        runUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("01号水表:1 02号水表:1 03号水表:1", meters(main));
    }
}
