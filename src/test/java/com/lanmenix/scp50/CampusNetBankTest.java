/*
 * Opens the bank cards of the first card in the package, from its detail, and keeps the screen's
 * controller. shownCards pauses and resumes that controller, as a user coming back would, then
 * waits until the reloaded list shows what the step expects. The test binds a card chosen from the
 * signing history, checks it is listed, unbinds it with the password and checks the list is back
 * as it started.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

// Job: the bound bank cards of a card (card package → card detail → bank cards), binding and unbinding one.
public class CampusNetBankTest extends WalletTestBase {
    private static ActivityController<CampusNetBank> openBankCards(Main main) {
        CardDetail detail = openCardDetail(main, 0);
        tap(detail, R.id.card_detail_bank_card);
        // show keeps the controller so shownCards can pause and resume the screen.
        return show(CampusNetBank.class, nextStarted(detail));
    }

    /** The list as CampusNetBank shows it once the user is back on it and its reload shows what is awaited. */
    private static String shownCards(ActivityController<CampusNetBank> bank, Predicate<String> awaited) {
        // Coming back to the screen is what makes it reload the list.
        bank.pause().resume();
        ListView list = bank.get().findViewById(R.id.campus_net_bank_list);
        runUntil(() -> awaited.test(texts(list)));
        // After a 10 s timeout this returns whatever is shown, so the caller's assertion fails.
        return texts(list);
    }

    @Test
    public void bindingAHistoryCardAndUnbindingItChangeTheList() {
        ActivityController<CampusNetBank> bank = openBankCards(logInToMain("zhangsan", "123456"));
        // One bound card with its unbind label, then the row for adding a card.
        assertEquals("中国建设银行|5678|解约|+ 添加银行卡|", shownCards(bank, shown -> shown.contains("中国建设银行")));
        ListView list = bank.get().findViewById(R.id.campus_net_bank_list);
        // Position 1 is the add row here, which starts SignBankCard.
        list.performItemClick(null, 1, 1);
        SignBankCard sign = open(nextStarted(bank.get()), SignBankCard.class);
        tap(sign, R.id.sign_bank_card_quick);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof com.lanmenix.popwindow.ChooseDialog);
        ListView history = ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_list);
        // History entries show only the last four digits.
        assertTrue(texts(history), texts(history).contains("中国工商银行 ( **** **** **** 5432 )"));
        history.performItemClick(null, 0, 0);
        // Choosing the entry fills in the full number, grouped in fours.
        assertEquals("6222 0202 0009 8765 432", ((EditText) sign.findViewById(R.id.sign_bank_card_num)).getText().toString());
        tap(sign, R.id.sign_bank_card_next);
        typePassword("123456");
        tap(open(nextStarted(sign), SuccessActivity.class), R.id.success_back);
        assertTrue(sign.isFinishing());
        String shown = shownCards(bank, cards -> cards.contains("5432"));
        assertTrue(shown, shown.contains("中国工商银行|5432|"));

        // Row 1 is now the new card; a new row view is built so its unbind button carries the
        // adapter's listener.
        list.getAdapter().getView(1, null, list).findViewById(R.id.bank_card_list_item_unsigned).performClick();
        typePassword("123456");
        open(nextStarted(bank.get()), SuccessActivity.class);
        // After unbinding, the list matches its first state.
        assertEquals("中国建设银行|5678|解约|+ 添加银行卡|", shownCards(bank, cards -> !cards.contains("5432")));
    }
}
