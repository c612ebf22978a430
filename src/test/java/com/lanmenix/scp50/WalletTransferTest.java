/*
 * Tests WalletTransfer, opened from Main's card row. The wallet chooser swaps the source wallet,
 * and an amount confirmed with the pay password moves money that Balance then shows. An empty
 * amount or a wrong password gets a toast instead.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

// Job: transfer between the account's own wallets, from the home tab.
public class WalletTransferTest extends WalletTestBase {
    /**
     * Reads a money text view as BigDecimal so the expected balances are computed exactly.
     */
    private static BigDecimal money(WalletTransfer transfer, int id) {
        return new BigDecimal(((TextView) transfer.findViewById(id)).getText().toString());
    }

    @Test
    public void transferMovesMoneyBetweenTheWalletsThatBalanceShows() {
        Main main = logInToMain("zhangsan", "123456");
        tapCardRow(main, R.id.main_card_area_transfer);
        WalletTransfer transfer = open(nextStarted(main), WalletTransfer.class);
        tap(transfer, R.id.wallet_opt_change);
        Intent choosing = nextStarted(transfer);
        WalletChoose choose = open(choosing, WalletChoose.class);
        ListView wallets = choose.findViewById(R.id.wallet_choose_list);
        // The chooser lists the main wallet first and then the subsidy wallet, so row 1 picks the
        // subsidy wallet as the source.
        assertTrue(texts(wallets), texts(wallets).matches("东湖大学校园卡\\|主钱包\\|.*\\|东湖大学校园卡\\|补助钱包\\|.*"));
        wallets.performItemClick(null, 1, 1);
        // The chooser's result is handed to the transfer screen by hand, since the chooser is
        // finished but the result does not reach the caller on its own here.
        shadowOf(transfer).receiveResult(choosing, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // After the swap the source shows 补助钱包, and the other wallet, 主钱包, becomes the receiving
        // side.
        runUntil(() -> "主钱包".equals(((TextView) transfer.findViewById(R.id.wallet_transfer_in_wallet)).getText().toString()));
        assertEquals("补助钱包", ((TextView) transfer.findViewById(R.id.wallet_opt_wallet)).getText().toString());
        assertEquals("主钱包", ((TextView) transfer.findViewById(R.id.wallet_transfer_in_wallet)).getText().toString());
        BigDecimal out = money(transfer, R.id.wallet_opt_balance), in = money(transfer, R.id.wallet_transfer_in_money);
        ((TextView) transfer.findViewById(R.id.wallet_opt_money)).setText("5.5");
        tap(transfer, R.id.wallet_transfer_next);
        typePassword("123456");
        open(nextStarted(transfer), SuccessActivity.class);
        String shown = balances(main);
        // BigDecimal keeps the shown scale, so a source of 20.00 minus 5.5 gives 14.50 and a
        // target of 3.00 plus 5.5 gives 8.50, each then matched against Balance's text.
        assertTrue(shown, shown.contains("补助钱包|" + out.subtract(new BigDecimal("5.5")) + "|")
                && shown.contains("主钱包|" + in.add(new BigDecimal("5.5")) + "|"));
    }

    @Test
    public void wrongPasswordGetsTheRefusalAndAnEmptyAmountThePrompt() {
        Main main = logInToMain("zhangsan", "123456");
        tapCardRow(main, R.id.main_card_area_transfer);
        WalletTransfer transfer = open(nextStarted(main), WalletTransfer.class);
        tap(transfer, R.id.wallet_transfer_next);
        // With no amount, the next tap only gets the prompt toast and no keypad.
        assertEquals("请输入转账金额", toast());
        ((TextView) transfer.findViewById(R.id.wallet_opt_money)).setText("1");
        // Toasts are reset so the next check sees the password refusal, not the earlier prompt.
        ShadowToast.reset();
        tap(transfer, R.id.wallet_transfer_next);
        typePassword("654321");
        assertEquals("支付密码错误", toast());
    }
}
