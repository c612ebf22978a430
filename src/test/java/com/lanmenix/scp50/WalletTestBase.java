package com.lanmenix.scp50;

import android.app.Dialog;
import android.view.View;

import com.lanmenix.smartandroid_standard.R;

import org.robolectric.shadows.ShadowDialog;

/** The wallet jobs' ways in: the home tab's card row, the balances it shows, the pay-password keypad. */
public abstract class WalletTestBase extends CardAppTestBase {
    /** Taps a service of the home tab's card row (balance, recharge, transfer) once the row is shown. */
    protected static void tapCardRow(Main main, int id) {
        runUntil(() -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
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
