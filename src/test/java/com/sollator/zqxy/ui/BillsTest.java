/*
 * Opens the bill screen from the service home for account 10001 and checks each tab's row count
 * and row text, then loads a further page of the all-bills tab and refreshes it back to one page.
 * The list helper finds the attached fragment of the given tab class and returns its list view.
 * The rows and row helpers read counts and row text through that list. The test polls until all
 * four counts match at once before asserting anything, because the tabs fill only after their
 * loads finish.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import app.bill.ui.AllBillFragment;
import app.bill.ui.ConsumeBillFragment;
import app.bill.ui.GiftBillFragment;
import app.bill.ui.RechargeBillFragment;
import app.drawable.ViewIds;

// Job Z10: the bills by kind (personBillList by RecTypeID), a next page and a refresh.
public class BillsTest extends UtilityTestBase {
    /**
     * Scans the fragment manager's current fragments for an instance of the class and throws an
     * AssertionError naming the class if none is attached, so a missing tab fails the test at
     * once.
     */
    private static ListView list(MyBillInfoActivity bills, Class<? extends Fragment> kind) {
        for (Fragment tab : bills.getSupportFragmentManager().getFragments())
            if (kind.isInstance(tab)) return tab.getView().findViewById(ViewIds.lv_bill);
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static int rows(MyBillInfoActivity bills, Class<? extends Fragment> kind) {
        return list(bills, kind).getAdapter().getCount();
    }

    private static String row(MyBillInfoActivity bills, Class<? extends Fragment> kind, int position) {
        ListView list = list(bills, kind);
        // Passing a null convertView makes the adapter build a fresh row; the expected strings
        // show "|" after each text in it, as in "充值赠送:|+15.0元".
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void billsOfEachKindPageAndRefresh() {
        MyBillInfoActivity bills = from(openHome("10001"), ViewIds.my_bill_layout, MyBillInfoActivity.class);
        // All four tabs must reach their counts together: 4 in all, 3 recharges, 2 gifts and 5
        // consumptions.
        runUntil(() -> rows(bills, AllBillFragment.class) == 4 && rows(bills, RechargeBillFragment.class) == 3
                && rows(bills, GiftBillFragment.class) == 2 && rows(bills, ConsumeBillFragment.class) == 5);
        // newest first; a recharge's bonus row folds into the recharge, which shows the bonus
        assertEquals(4, rows(bills, AllBillFragment.class));
        assertTrue(row(bills, AllBillFragment.class, 0), row(bills, AllBillFragment.class, 0).contains("2号楼吹风机"));
        assertTrue(row(bills, GiftBillFragment.class, 0), row(bills, GiftBillFragment.class, 0).contains("充值赠送:|+15.0元"));
        assertEquals(3, rows(bills, RechargeBillFragment.class));
        assertEquals(5, rows(bills, ConsumeBillFragment.class));

        // The refresh layout is taken from the first fragment in the manager's list; loading more
        // and refreshing it then change the all-bills count below.
        SmartRefreshLayout refresh = bills.getSupportFragmentManager().getFragments().get(0).getView().findViewById(ViewIds.refreshLayout);
        refresh.autoLoadMore();
        // Loading more appends a second page, so 4 rows become 8 and the last row, at index 7,
        // comes from the older page.
        runUntil(() -> rows(bills, AllBillFragment.class) == 8);
        assertEquals(8, rows(bills, AllBillFragment.class));
        assertTrue(row(bills, AllBillFragment.class, 7).contains("支付宝充值"));
        // A refresh reloads only the first page, so the count drops from 8 back to 4 instead of
        // keeping the appended rows.
        refresh.autoRefresh();
        runUntil(() -> !refresh.isRefreshing());
        assertEquals(4, rows(bills, AllBillFragment.class));
    }
}
