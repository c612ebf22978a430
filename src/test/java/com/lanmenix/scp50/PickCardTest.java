package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

// Job: the card pick-up notices, from the home menu.
public class PickCardTest extends CardServiceTestBase {
    @Test
    public void showsTheAccountsNotices() {
        Main main = logInToMain("zhangsan", "123456");
        tapMenu(main, main.getString(R.string.pick_card));
        PickCard pick = open(nextStarted(main), PickCard.class);
        ListView list = pick.findViewById(R.id.pick_card_list);
        runUntil(() -> list.getAdapter().getCount() == 3);   // two notices and the loading footer
        assertEquals("2024-03-06 10:00:00|东湖大学校园卡|2021001|请到东湖大学一卡通服务中心领取|一卡通中心|",
                texts(list.getAdapter().getView(0, null, list)));
        assertEquals("2024-03-10 15:30:00|西山职业学院校园卡|2021001|请到西山职业学院图书馆一楼领取|后勤处|",
                texts(list.getAdapter().getView(1, null, list)));
    }

    @Test
    public void noNoticesShowsTheRefusal() {
        DataAccess.saveDefaultEP("1002");   // the institution chosen earlier on this device
        Main main = logInToMain("lisi", "888888");
        nextStarted(main);   // the prompt to change the default password
        tapMenu(main, main.getString(R.string.pick_card));
        assertEquals("暂无领卡通知", toast());
        assertNull(shadowOf(main).getNextStartedActivity());   // the notices page does not open
    }
}
