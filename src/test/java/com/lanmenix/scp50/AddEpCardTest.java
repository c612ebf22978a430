/*
 * Drives the card mall that the card package's list opens, using the shared screen helpers to wait
 * for the app's requests and to start the screens it launches. The helpers read the first
 * fragment's list on whichever screen they are given, so the same code reads both the mall
 * (AddEpCard) and the search results (SearchEPs). From the mall a tapped institution starts
 * ApplyEpCard, and its apply button ends in a success screen, a refusal toast, or a changed card
 * package.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.ServiceRequests;

import org.junit.Test;

// Job: apply for another institution's card from the card package's footer (card mall, search, apply).
public class AddEpCardTest extends CardServiceTestBase {
    /** The institutions that the card mall (or search) list shows, once loaded. */
    private static String institutions(BaseActivity screen, int count) {
        // The list is fetched once; a later reload that replaces the fragment's view is not seen
        // by this reference.
        RecyclerView list = list(screen);
        // Waits for one child more than asked for, because the footer follows the rows: count 3
        // waits for 4 children. runUntil gives up after 10 s without failing, so a short list
        // shows up in the caller's assertion.
        runUntil(() -> list.getChildCount() > count);   // and the footer
        StringBuilder names = new StringBuilder();
        // texts ends each TextView with "|", so three rows give "A|B|C|".
        for (int i = 0; i < count; i++) names.append(texts(list.getChildAt(i)));
        return names.toString();
    }

    private static RecyclerView list(BaseActivity screen) {
        // Casts the first fragment's root view, so that fragment's layout must be the RecyclerView
        // itself.
        return (RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private static void tapInstitution(BaseActivity screen, int position) {
        // Indexes laid-out children, so position is the on-screen order, not an adapter position.
        list(screen).getChildAt(position).performClick();
    }

    private static AddEpCard openCardMall(CardPackage cards) {
        // Row 2 of the package list leads to the mall; open fails if the started intent names
        // another class.
        return open(tapRow(cards, R.id.card_package_list, 2), AddEpCard.class);
    }

    @Test
    public void appliesForACard() {
        CardPackage cards = openCardPackage();
        AddEpCard mall = openCardMall(cards);
        assertEquals("南湖师范学院|北岭理工大学|东湖大学附属中学|", institutions(mall, 3));
        tapInstitution(mall, 1);
        ApplyEpCard apply = open(nextStarted(mall), ApplyEpCard.class);
        assertEquals("申请单位：北岭理工大学", ((TextView) apply.findViewById(R.id.apply_ep_card_ep_name)).getText().toString());
        assertEquals("张三", ((TextView) apply.findViewById(R.id.apply_ep_card_acc_name)).getText().toString());
        // The apply button is found by its shown text.
        find(apply.getWindow().getDecorView(), "申请").performClick();
        Intent done = nextStarted(apply);
        // The next screen carries the result text in its "Msg" extra, compared with the app's own
        // string.
        assertEquals(apply.getString(R.string.apply_card_success), done.getStringExtra("Msg"));   // approved at once
        // After approval the package query for this account returns three cards.
        assertEquals(3, rows(cards, "GetCardPackageInfo", ServiceRequests.queryAccountSummary("10001")).size());
    }

    @Test
    public void pendingApplicationIsRefused() {
        AddEpCard mall = openCardMall(openCardPackage());
        assertEquals("南湖师范学院|", institutions(mall, 1));
        tapInstitution(mall, 0);
        ApplyEpCard apply = open(nextStarted(mall), ApplyEpCard.class);
        runUntil(CardAppTestBase::requestsDone);   // the app keeps one last message: the pictures' requests answer first
        find(apply.getWindow().getDecorView(), "申请").performClick();
        // toast waits for a toast to exist and returns its text.
        assertEquals("该单位的申请正在审核中", toast());
    }

    @Test
    public void searchesInstitutions() {
        AddEpCard mall = openCardMall(openCardPackage());
        find(mall.getWindow().getDecorView(), "搜索单位").performClick();
        SearchEPs search = open(nextStarted(mall), SearchEPs.class);
        EditText condition = search.findViewById(R.id.search_eps_condition);
        condition.setText("东湖");
        condition.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("东湖大学附属中学|", institutions(search, 1));
        condition.setText("  ");
        condition.onEditorAction(EditorInfo.IME_ACTION_SEARCH);   // an empty condition searches nothing
        // With no condition to wait on, the test lets a full second of looper time pass so any
        // reply to the blank search would already have been applied.
        long settled = System.currentTimeMillis() + 1000;
        runUntil(() -> System.currentTimeMillis() > settled);
        // Two items are the earlier single result and its footer, showing the blank search left
        // the list as it was.
        assertEquals(2, list(search).getAdapter().getItemCount());
    }
}
