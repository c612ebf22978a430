/*
 * Maps a bank to the drawable resource ID of its icon. It tries the numeric code string first,
 * then substrings of the bank name, and last an exact match on a short list of regional names; 0
 * means no icon.
 */
package com.lanmenix.util;

import com.lanmenix.smartandroid_standard.R;

public class BankIcons {
    /**
     * A null code goes to name matching. A known code wins over the name, so code "3" gives cbc
     * whatever bankName says. Codes "8", "9" and any other string skip substring matching and only
     * try the exact regional names.
     */
    public static int getBankIcon(String bankCode, String bankName) {
        int result;

        if (bankCode == null) result = getBankIconByName(bankName);
        else {
            switch (bankCode) {
                case "1":
                    result = R.drawable.boc;
                    break;
                case "2":
                    result = R.drawable.icbc;
                    break;
                case "3":
                    result = R.drawable.cbc;
                    break;
                case "4":
                    result = R.drawable.abc;
                    break;
                case "5":
                    result = R.drawable.bocom;
                    break;
                case "6":
                    result = R.drawable.psbc;
                    break;
                case "7":
                    result = R.drawable.spdb;
                    break;
                case "10":
                    result = R.drawable.cmb;
                    break;
                default:
                    result = getRegionalBankIcon(bankName);
                    break;
            }
        }

        return result;
    }

    /**
     * Tests the substrings in a fixed order and returns the first hit, so a name that matches two
     * groups gets the earlier group's icon.
     */
    private static int getBankIconByName(String bankName) {
        if (bankName.contains("中国银行") || bankName.contains("中行")) return R.drawable.boc;
        else if (bankName.contains("工商") || bankName.contains("工行")) return R.drawable.icbc;
        else if (bankName.contains("农业") || bankName.contains("农行")) return R.drawable.abc;
        else if (bankName.contains("建设") || bankName.contains("建行")) return R.drawable.cbc;
        else if (bankName.contains("交通") || bankName.contains("交行")) return R.drawable.bocom;
        else if (bankName.contains("邮政") || bankName.contains("邮储")) return R.drawable.psbc;
        else if (bankName.contains("招商") || bankName.contains("招行")) return R.drawable.cmb;
        else if (bankName.contains("浦发") || bankName.contains("浦东发展")) return R.drawable.spdb;
        else return getRegionalBankIcon(bankName);
    }

    /**
     * Needs the exact full name. When none matches it returns 0, which Android never uses as a
     * resource ID.
     */
    private static int getRegionalBankIcon(String bankName) {
        switch (bankName) {
            case "甘肃银行":
                return R.drawable.bog;
            case "长沙银行":
                return R.drawable.bcs;
            default:
                return 0;
        }
    }
}
