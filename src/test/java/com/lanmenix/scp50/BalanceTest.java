package com.lanmenix.scp50;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job: the wallets and balances of the chosen card, from the home tab.
public class BalanceTest extends WalletTestBase {
    @Test
    public void homeCardRowShowsTheDefaultCardsWallets() {
        String shown = balances(logInToMain("zhangsan", "123456"));
        assertTrue(shown, shown.matches("东湖大学校园卡\\|主钱包\\|\\d+\\.\\d\\d\\|元\\|.*东湖大学校园卡\\|补助钱包\\|\\d+\\.\\d\\d\\|元\\|.*"));
        assertTrue(shown, !shown.contains("西山"));
    }
}
