/*
 * Scans another user's code built by the test server, then checks the payee's name and the default
 * wallet label and pays them an amount confirmed by the pay password. Balances are read from the
 * server before and after, so both wallets must change by the same amount. Scanning one's own code
 * must be refused with a message, and nothing must start.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

// Scan another user's code, see their name and your wallets, pay them an amount with the pay password.
public class ScanTransferTest extends ScanTestBase {
    private static double balance(String cardAccNum) {
        // Reads wallet "1" of the given card account from the server as a number.
        return Double.parseDouble(server.walletBalance(cardAccNum, "1"));
    }

    @Test
    public void anotherUsersCodeMovesTheAmountBetweenBothWallets() {
        // Balances are read before the transfer: 20001 for the payer and 20090 for the payee.
        double mine = balance("20001"), theirs = balance("20090");
        ScanTransfer transfer = open(nextStarted(scan(server.userCode("10090"))), ScanTransfer.class);
        assertEquals("郑十", ((TextView) transfer.findViewById(R.id.scan_transfer_acc)).getText().toString());
        assertEquals("主钱包", ((TextView) transfer.findViewById(R.id.wallet_opt_wallet)).getText().toString());
        tap(transfer, R.id.scan_transfer_next);
        // Tapping next with no amount entered only prompts for one.
        assertEquals(transfer.getString(R.string.input_pay_money), toast());
        ((EditText) transfer.findViewById(R.id.wallet_opt_money)).setText("2.5");
        tap(transfer, R.id.scan_transfer_next);
        typePassword("123456");
        SuccessActivity done = open(nextStarted(transfer), SuccessActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains(done.getString(R.string.transfer_success)));
        assertEquals(mine - 2.5, balance("20001"), 0.001);
        // 2.5 leaves the payer's wallet and the same 2.5 arrives in the payee's, within 0.001.
        assertEquals(theirs + 2.5, balance("20090"), 0.001);
    }

    @Test
    public void ownCodeIsRefusedBeforeAnyRequest() {
        // The code belongs to account 10001, the same account as the logged-in user. This must
        // show the same-account message and start no screen.
        Scan scan = scan(server.userCode("10001"));
        assertEquals("同账户之间不可转账", toast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
