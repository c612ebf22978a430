/*
 * Covers the card package list and a card's detail: setting another card as the default, giving a
 * card up, and the pages the detail's buttons start. chooseOption opens a card's detail, taps the
 * options button and then the chosen button in the dialog, and the tests check the result through
 * the confirmation text, toasts, the next started screen and the package query.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.ServiceRequests;

import org.junit.Test;

import java.util.HashMap;

// Job: the card package (home menu), a card's detail, setting the default card and giving a card up.
public class CardPackageTest extends CardServiceTestBase {
    private static String defaultCard(CardPackage cards) {
        // Returns the EPID of the first row with IsDefault "1", or null when none is the default.
        for (HashMap<String, String> row : rows(cards, "GetCardPackageInfo", ServiceRequests.queryAccountSummary("10001")))
            if ("1".equals(row.get("IsDefault"))) return row.get("EPID");
        return null;
    }

    /** The options of the card at that position in the package: the detail's button, then the dialog's one. */
    private static CardDetail chooseOption(CardPackage cards, int position, int option) {
        CardDetail detail = open(tapRow(cards, R.id.card_package_list, position), CardDetail.class);
        detail.findViewById(R.id.card_detail_opt).performClick();
        dialogWith(option).findViewById(option).performClick();
        return detail;
    }

    @Test
    public void listsTheCardsAndSetsTheDefault() {
        CardPackage cards = openCardPackage();
        ListView list = cards.findViewById(R.id.card_package_list);
        runUntil(() -> DataAccess.getCardPic("1002") != null);   // the home screen fetched each card's picture
        ImageView pic = list.getAdapter().getView(1, null, list).findViewById(R.id.card_package_item_model);
        // The second row's picture is drawn once it is stored.
        assertTrue(pic.getDrawable() != null);
        CardDetail detail = chooseOption(cards, 1, R.id.card_package_dialog_show);
        assertEquals("西山职业学院", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        // confirm gives back the confirmation's message, here the replace prompt.
        assertEquals(detail.getString(R.string.card_replace_prompt), confirm());
        // Waits for the server to report the new default before comparing it with the stored
        // default.
        runUntil(() -> "1002".equals(defaultCard(cards)));
        assertEquals("1002", defaultCard(cards));
        assertEquals("1002", DataAccess.getDefaultCardID());
        // the institution's own card, no longer the default, is not given up
        chooseOption(cards, 0, R.id.card_package_dialog_delete);
        confirm();
        // The first card can no longer be given up, even though it is not the default now.
        assertEquals("本单位的卡片不能删除", toast());
    }

    @Test
    public void givesACardUp() {
        CardPackage cards = openCardPackage();
        CardDetail detail = chooseOption(cards, 1, R.id.card_package_dialog_delete);
        // The detail asks to confirm before giving the card up.
        assertEquals(detail.getString(R.string.sure_to_delete), confirm());
        Intent done = nextStarted(detail);
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(detail.getString(R.string.delete_card_applied), done.getStringExtra("Msg"));
        // The package then holds one card instead of two.
        assertEquals(1, rows(cards, "GetCardPackageInfo", ServiceRequests.queryAccountSummary("10001")).size());
    }

    @Test
    public void detailButtonsOpenTheCardsPages() {
        CardDetail detail = open(tapRow(openCardPackage(), R.id.card_package_list, 0), CardDetail.class);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.card_detail_opt).getVisibility());   // the default card
        detail.findViewById(R.id.card_detail_bill).performClick();
        Intent bill = nextStarted(detail);
        // The bill page is opened with a Url whose JumpMod selects the bill.
        assertTrue(bill.getStringExtra("Url"), bill.getStringExtra("Url").contains("JumpMod=bill"));
        detail.findViewById(R.id.card_detail_authority).performClick();
        // The permissions screen gets the first card's EPID.
        assertEquals("1001", nextStarted(detail).getStringExtra("EPID"));
        detail.findViewById(R.id.card_detail_bank_card).performClick();
        assertEquals(CampusNetBank.class.getName(), nextStarted(detail).getComponent().getClassName());
    }
}
