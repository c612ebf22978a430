/*
 * Pays merchant codes built by the test server. An order code carries a fixed amount; a device
 * code either asks for an amount or carries one tied to a wallet. Each test reads the wallet
 * balance straight from the server before and after paying, so the assertions check whether money
 * actually moved. The pay password is typed through ScanTestBase.typePassword.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// Scan a merchant's code (an order, or a device), pay its amount with the pay password, PaySuccess.
public class ScanPayTest extends ScanTestBase {
    private static String shown(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static double balance(String wallet) {
        // Parses the server's decimal text for the given wallet of card account 20001.
        return Double.parseDouble(server.walletBalance("20001", wallet));
    }

    @Test
    public void orderCodeIsPaidFromTheCardsMainWallet() {
        double before = balance("1");
        Main main = logInToMain("zhangsan", "123456");
        // The amount is given in hundredths, so 1250 shows as 12.5 and takes 12.5 from the wallet.
        String order = server.orderCode("D0101", "1250");
        ScanPay pay = open(nextStarted(scan(main, order)), ScanPay.class);
        assertEquals("第一食堂", shown(pay, R.id.scan_pay_business));
        assertEquals("12.5", shown(pay, R.id.wallet_opt_money));
        tap(pay, R.id.scan_pay_next);
        typePassword("123456");
        PaySuccess success = open(nextStarted(pay), PaySuccess.class);
        // The success page formats the amount with two decimals: 12.5 becomes "12.50".
        assertEquals("12.50", shown(success, R.id.pay_success_real));
        assertEquals(before - 12.5, balance("1"), 0.001);
        // the order is paid: its code is refused with the service's message
        scan(main, order);
        assertEquals("订单已支付", toast());
    }

    @Test
    public void deviceCodeTakesTheTypedAmountAndAsksForOneFirst() {
        double before = balance("1");
        // This scan helper logs in itself before scanning.
        ScanPay pay = open(nextStarted(scan(server.deviceCode("D0102"))), ScanPay.class);
        tap(pay, R.id.scan_pay_next);
        // Tapping next with no amount entered only prompts for one.
        assertEquals(pay.getString(R.string.input_pay_money), toast());
        ((EditText) pay.findViewById(R.id.wallet_opt_money)).setText("5");
        tap(pay, R.id.scan_pay_next);
        typePassword("123456");
        open(nextStarted(pay), PaySuccess.class);
        assertEquals(before - 5, balance("1"), 0.001);
    }

    @Test
    public void offlineDeviceCodeTakesItsAmountFromItsWallet() {
        double before = balance("2");
        // This device's code carries its own amount and draws on wallet "2". The test checks that
        // 3.5 leaves that wallet.
        ScanPay pay = open(nextStarted(scan(server.deviceCode("D0201"))), ScanPay.class);
        assertEquals("校园超市", shown(pay, R.id.scan_pay_business));
        tap(pay, R.id.scan_pay_next);
        typePassword("123456");
        open(nextStarted(pay), PaySuccess.class);
        assertEquals(before - 3.5, balance("2"), 0.001);
    }

    @Test
    public void wrongPasswordShowsTheServiceMessageAndPaysNothing() {
        double before = balance("1");
        // The order is for 800, that is 8.00. After a wrong password nothing may start and the
        // balance must be unchanged.
        ScanPay pay = open(nextStarted(scan(server.orderCode("D0101", "800"))), ScanPay.class);
        tap(pay, R.id.scan_pay_next);
        typePassword("654321");
        assertEquals("密码错误", toast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(before, balance("1"), 0.001);
    }

    @Test
    public void anotherCardFetchesTheOrderAgainWithThatCardsWallet() {
        ScanPay pay = open(nextStarted(scan(server.orderCode("D0101", "300"))), ScanPay.class);
        // The change button opens the card chooser, and position 1 is the second card.
        tap(pay, R.id.wallet_opt_change);
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_list);
        shadowOf(cards).performItemClick(1);
        runUntil(() -> shown(pay, R.id.wallet_opt_card).equals("西山职业学院校园卡"));
        // The balance is compared as exact text with the server's value for card account 20011's
        // wallet "1".
        assertEquals(server.walletBalance("20011", "1"), shown(pay, R.id.wallet_opt_balance));
    }
}
