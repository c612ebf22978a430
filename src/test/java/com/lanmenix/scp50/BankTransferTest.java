/*
 * Recharges the main wallet from the home tab's card row and checks the balance that the home
 * screen then shows. mainWallet parses that balance from the shared balances text before and
 * after, so each test compares the two values. A bank card with the right password raises the
 * balance by the amount, while the aggregate channels end cancelled or failed and leave it
 * unchanged. The last test binds a new bank card from the recharge screen of a card detail and
 * waits for it to appear in the recharge list.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.RequestSender;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Job: recharge a wallet from a bound bank card or an aggregate pay channel, from the home tab.
public class BankTransferTest extends WalletTestBase {
    private static BankTransfer openRecharge(Main main) {
        tapCardRow(main, R.id.main_card_area_recharge);
        BankTransfer recharge = open(nextStarted(main), BankTransfer.class);
        // The confirm button exists only once the recharge list has been built from the server's
        // reply.
        runUntil(() -> recharge.findViewById(R.id.recharge_item_confirm_btn) != null);
        return recharge;
    }

    private static BigDecimal mainWallet(Main main) {
        // Takes the first number after "主钱包|", e.g. "主钱包|12.50|元|" gives 12.50.
        Matcher m = Pattern.compile("主钱包\\|([\\d.]+)\\|").matcher(balances(main));
        assertTrue(m.find());
        // BigDecimal equality also compares scale; adding 30 (scale 0) to 12.50 keeps scale 2,
        // giving 42.50, which matches the parsed "42.50".
        return new BigDecimal(m.group(1));
    }

    @Test
    public void bankCardRechargeRaisesTheBalanceThatBalanceShows() {
        Main main = logInToMain("zhangsan", "123456");
        BigDecimal before = mainWallet(main);
        BankTransfer recharge = openRecharge(main);
        String shown = texts(recharge.findViewById(R.id.recharge_list));
        // The list shows the wallet, the bound bank card with its last four digits, and an
        // aggregate channel.
        assertTrue(shown, shown.contains("主钱包") && shown.contains("中国建设银行|5678|") && shown.contains("建行龙支付"));
        tap(recharge, R.id.recharge_item_bank_check);
        ((TextView) recharge.findViewById(R.id.recharge_item_confirm_trans_money)).setText("30");
        tap(recharge, R.id.recharge_item_confirm_btn);
        typePassword("123456");
        SuccessActivity success = open(nextStarted(recharge), SuccessActivity.class);
        assertTrue(texts(success.getWindow().getDecorView()).contains("充值"));
        assertEquals(before.add(new BigDecimal(30)), mainWallet(main));
    }

    private static void tapChannel(BankTransfer recharge, String name) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches a case-insensitive substring of the text; the first match
        // is clicked, and an empty result throws.
        recharge.findViewById(R.id.recharge_list).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aggregateChannelsEndUnpaidAndLeaveTheBalance() {
        Main main = logInToMain("zhangsan", "123456");
        BigDecimal before = mainWallet(main);
        BankTransfer recharge = openRecharge(main);
        ((TextView) recharge.findViewById(R.id.recharge_item_confirm_trans_money)).setText("20");
        tapChannel(recharge, "建行龙支付");
        tap(recharge, R.id.recharge_item_confirm_btn);
        // This channel ends with the cancelled toast and starts no screen.
        assertEquals("支付已取消", toast());
        tapChannel(recharge, "银联支付");
        tap(recharge, R.id.recharge_item_confirm_btn);
        OtherWayPay pay = open(nextStarted(recharge), OtherWayPay.class);
        WebView page = pay.findViewById(R.id.other_way_pay_web);
        // Robolectric's WebView only records the URL, so the page is fetched over HTTP to read
        // what it would show.
        String html = RequestSender.httpGet(shadowOf(page).getLastLoadedUrl());
        assertTrue(html, html.contains("充值 20.00 元"));
        // The first href in the page is its link back to the app.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(back.find());
        // The app's WebViewClient takes over that link, returning true, and starts the failure
        // screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back.group(1)));
        FailedActivity failed = open(nextStarted(pay), FailedActivity.class);
        assertTrue(texts(failed.getWindow().getDecorView()).contains("充值失败"));
        assertEquals(before, mainWallet(main));
    }

    @Test
    public void emptyAmountGetsThePromptAndAWrongPasswordTheRefusal() {
        BankTransfer recharge = openRecharge(logInToMain("zhangsan", "123456"));
        tap(recharge, R.id.recharge_item_bank_check);
        tap(recharge, R.id.recharge_item_confirm_btn);
        // Confirming with no amount gives the prompt before any password is asked.
        assertEquals("请输入转账金额", toast());
        ((TextView) recharge.findViewById(R.id.recharge_item_confirm_trans_money)).setText("10");
        // Cleared so toast waits for the next toast instead of returning the amount prompt.
        ShadowToast.reset();
        tap(recharge, R.id.recharge_item_confirm_btn);
        typePassword("111111");
        assertEquals("支付密码错误", toast());
    }

    @Test
    public void aBankCardBoundFromTheRechargeOfACardDetailJoinsItsList() {
        CardDetail detail = openCardDetail(logInToMain("zhangsan", "123456"), 1);
        tap(detail, R.id.card_detail_recharge);
        BankTransfer recharge = open(nextStarted(detail), BankTransfer.class);
        // Opened from the second card's detail, the list starts with that card's main wallet.
        assertTrue(texts(recharge.findViewById(R.id.recharge_list)).startsWith("西山职业学院校园卡|主钱包|"));
        tap(recharge, R.id.recharge_item_other_group_bind);
        Intent signing = nextStarted(recharge);
        SignBankCard sign = open(signing, SignBankCard.class);
        tap(sign, R.id.sign_bank_card_bank);
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_list);
        runUntil(() -> !texts(banks).isEmpty());
        assertEquals("中国建设银行|中国工商银行|招商银行|", texts(banks));
        // Picks the third bank in the dialog's list.
        banks.performItemClick(null, 2, 2);
        EditText number = sign.findViewById(R.id.sign_bank_card_num);
        // Digits are appended one at a time, as typing would, so any handling of each change sees
        // every keystroke.
        for (char digit : "6225880087654321".toCharArray()) number.append(String.valueOf(digit));
        tap(sign, R.id.sign_bank_card_next);
        typePassword("123456");
        tap(open(nextStarted(sign), SuccessActivity.class), R.id.success_back);
        // The signing screen's result, here cancelled, is delivered to the recharge screen before
        // waiting for its list to show the new card.
        shadowOf(recharge).receiveResult(signing, Activity.RESULT_CANCELED, null);
        runUntil(() -> texts(recharge.findViewById(R.id.recharge_list)).contains("招商银行|4321|"));
        // runUntil never fails on timeout, so the condition is asserted again.
        assertTrue(texts(recharge.findViewById(R.id.recharge_list)).contains("招商银行|4321|"));
    }
}
