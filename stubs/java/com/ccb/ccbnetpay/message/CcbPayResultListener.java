// Stand-in for the CCB (China Construction Bank) pay SDK interface com.ccb.ccbnetpay.message.CcbPayResultListener
// (vendor AAR, not served): only the callbacks scp50.BankTransfer implements.
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);

    void onFailed(String message);
}
