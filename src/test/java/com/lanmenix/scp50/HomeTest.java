package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.Keys;
import com.lanmenix.util.ServiceRequests;

import org.junit.Test;

// Job: the home tab (MainPageFragment, HomeAdapter): the default card's picture, the convenience menu as the
// system parameters and the account allow it, the latest five notices; its cells run through ServiceMenuHandler.
public class HomeTest extends CardAppTestBase {
    /** The home list laid out whole (taller than the test screen), once the notices have come. */
    static RecyclerView home(Main main) {
        RecyclerView list = main.findViewById(R.id.main_page_recycler_view);
        runUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return texts(list).contains("系统维护通知");
        });
        return list;
    }

    /** The menu cells' names, in order. */
    private static String menu(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.main_life_child_name);
            if (name != null) names.append(texts(name));
        }
        return names.toString();
    }

    private static View cell(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).equals(name + "|")) return list.getChildAt(i);
        throw new AssertionError(name + " not shown: " + texts(list));
    }

    @Test
    public void homeShowsTheDefaultCardPictureTheMenuAndTheLatestFiveNotices() {
        Main main = logInToMain("zhangsan", "123456");
        RecyclerView list = home(main);
        ImageView card = main.findViewById(R.id.main_card_area_card);
        assertEquals(0xFF1E6FD9, ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(0, 0));   // 东湖大学's card
        // no water type, no ConductMoney: hot water and finance stay hidden
        assertEquals("卡包|挂失|领卡|意见反馈|考勤|", menu(list));
        assertEquals(2 + 5 + 1 + 5, list.getAdapter().getItemCount());
        assertTrue(texts(list), texts(list).contains("最新消息|更多|校园卡补办说明|2024-03-05|系统维护通知|2024-03-01|"));
    }

    @Test
    public void anAccountWithWaterAndConductMoneySeesHotWaterAndFinanceAndEachCellOpensItsPage() {
        DataAccess.saveDefaultEP("1002");   // 西山职业学院, chosen on the login screen
        Main main = logInToMain("lisi", "888888");
        RecyclerView list = home(main);
        assertEquals("卡包|挂失|领卡|意见反馈|考勤|热水|财务|", menu(list));
        assertEquals(ForceSetPassword.class.getName(), nextStarted(main).getComponent().getClassName());   // lisi's default password
        cell(list, "考勤").performClick();
        Intent web = nextStarted(main);
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/page?Type=2&AccNum=10002", web.getStringExtra("Url"));
        cell(list, "热水").performClick();
        Intent water = nextStarted(main);
        assertEquals(WaterController.class.getName(), water.getComponent().getClassName());
        assertEquals(100001, water.getIntExtra(Keys.TYPE, 0));   // lisi's WaterType 1
        cell(list, "财务").performClick();
        assertTrue(nextStarted(main).getStringExtra("Url").contains("JumpMod=finance"));
    }

    @Test
    public void withoutTheCardPackageSystemTheCardPackageEntryIsHidden() {
        server.setSysParam("IsSCP", "0");
        try {
            assertEquals("挂失|领卡|意见反馈|考勤|", menu(home(logInToMain("zhangsan", "123456"))));
        } finally {
            server.setSysParam("IsSCP", "1");
        }
    }

    @Test
    public void theCardRowsMoreCellOpensThePayPageOrShowsTheServiceMessage() {
        Main main = logInToMain("zhangsan", "123456");
        home(main);
        tap(main, R.id.main_card_area_more);
        Intent web = nextStarted(main);
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/page?Type=1&AccNum=10001", web.getStringExtra("Url"));
        open(web, Web.class);

        // the session ends on the server (logged out elsewhere): the next request is refused
        AppHelper helper = new AppHelper(main);
        assertTrue(helper.sendRequest("Logout", ServiceRequests.bindDevice(DataAccess.getAccNum(), helper.getAndroidId())));
        tap(main, R.id.main_card_area_more);
        assertEquals("未登录或登录已失效，请重新登录", toast());
    }
}
