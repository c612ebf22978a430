package com.lanmenix.scp50;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.lanmenix.smartandroid_standard.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The wallet jobs' ways in: the home tab's card row, the balances it shows, the pay-password keypad. */
public abstract class WalletTestBase extends CardAppTestBase {
    /** Taps a service of the home tab's card row (balance, recharge, transfer) once the row is shown. */
    protected static void tapCardRow(Main main, int id) {
        runUntil(() -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
    }

    /** A card's detail, through the home tab's card package menu and the package's list (0 = the account's own card). */
    protected static CardDetail openCardDetail(Main main, int position) {
        runUntil(() -> main.findViewById(R.id.main_life_child_name) != null);
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.main_life_child_name).getRootView().findViewsWithText(found, "卡包", View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        CardPackage cards = open(nextStarted(main), CardPackage.class);
        ListView list = cards.findViewById(R.id.card_package_list);
        runUntil(() -> texts(list).contains("西山职业学院"));
        list.performItemClick(null, position, position);
        return open(nextStarted(cards), CardDetail.class);
    }

    /** The default card's wallets and balances, as Balance shows them after a tap on the home tab. */
    protected static String balances(Main main) {
        tapCardRow(main, R.id.main_card_area_balance);
        Balance balance = open(nextStarted(main), Balance.class);
        String shown = texts(balance.findViewById(R.id.balance_list));
        balance.finish();
        return shown;
    }

    /** Types the six digits on the pay-password keypad that the screen popped up. */
    protected static void typePassword(String digits) {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View keyboard = dialog.getWindow().findViewById(R.id.input_password_keyboard);
        for (char digit : digits.toCharArray()) keyboard.findViewWithTag(digit - '0').performClick();
    }
}
