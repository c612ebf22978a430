package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

// Job 17: scan a merchant's code (an order, or a device), pay its amount with the pay password, PaySuccess.
public class ScanPayTest extends ScanTestBase {
    @Test
    public void orderCodeIsPaidFromTheCardsMainWallet() {
        Scan scan = scan(server.orderCode("D0101", "1250"));
        ScanPay pay = open(nextStarted(scan), ScanPay.class);
        assertTrue(texts(pay.getWindow().getDecorView()), texts(pay.getWindow().getDecorView()).contains("第一食堂"));
        tap(pay, R.id.scan_pay_next);
        typePassword("123456");
        PaySuccess success = open(nextStarted(pay), PaySuccess.class);
        assertEquals("12.50", ((android.widget.TextView) success.findViewById(R.id.pay_success_real)).getText().toString());
        assertEquals("87.50", server.walletBalance("20001", "1"));
    }
}
