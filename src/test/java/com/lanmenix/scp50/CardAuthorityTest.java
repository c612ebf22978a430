/*
 * Opens a card's permissions from its detail and reads the pay and door lists, each loaded with a
 * footer row after the entries. The first card lists merchants with photos and doors on the
 * pager's second page; the second card has merchants but no doors and shows the refusal text
 * instead.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

// Job: a card's permissions (card detail → authority): the merchants where it pays, with their photos, and its doors.
public class CardAuthorityTest extends CardServiceTestBase {
    private static CardAuthority openAuthority(int card) {
        CardPackage cards = openCardPackage();
        // The card's position in the package list chooses which card's detail opens.
        CardDetail detail = open(tapRow(cards, R.id.card_package_list, card), CardDetail.class);
        detail.findViewById(R.id.card_detail_authority).performClick();
        return open(nextStarted(detail), CardAuthority.class);
    }

    private static String rows(CardAuthority authority, int listId, int count) {
        ListView list = authority.findViewById(listId);
        // Waits for the entries plus the footer: 2 merchants give 3 items.
        runUntil(() -> list.getAdapter().getCount() == count + 1);   // and the loading footer
        // runUntil does not fail on timeout, so the count is asserted.
        assertEquals(count + 1, list.getAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        // Rows are built through the adapter, so rows that are not laid out are read too.
        for (int i = 0; i < count; i++) shown.append(texts(list.getAdapter().getView(i, null, list)));
        return shown.toString();
    }

    @Test
    public void showsConsumeAndDoorPermissions() {
        CardAuthority authority = openAuthority(0);
        assertEquals("第一食堂|校园超市|", rows(authority, R.id.consume_authority_list, 2));
        runUntil(() -> DataAccess.getBusinessVersion("102") == 2 && DataAccess.getBusinessPhoto("101") != null);   // each photo comes by its own request
        assertTrue(DataAccess.getBusinessPhoto("101") != null);
        authority.findViewById(R.id.card_authority_door).performClick();
        // The door button switches the pager to its second page.
        assertEquals(1, ((ViewPager) authority.findViewById(R.id.card_authority_pager)).getCurrentItem());
        assertEquals("图书馆东门|06:00-22:30|计算机学院实验楼|08:00-21:00|", rows(authority, R.id.door_authority_list, 2));
    }

    @Test
    public void cardWithoutDoorsShowsTheRefusal() {
        CardAuthority authority = openAuthority(1);
        assertEquals("西山餐厅|", rows(authority, R.id.consume_authority_list, 1));
        View pager = authority.findViewById(R.id.card_authority_pager);
        runUntil(() -> texts(pager).contains("该卡暂无门禁授权"));
        // Asserted again because runUntil returns quietly on timeout.
        assertTrue(texts(pager), texts(pager).contains("该卡暂无门禁授权"));
    }
}
