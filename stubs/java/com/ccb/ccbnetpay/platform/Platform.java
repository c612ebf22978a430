// Stand-in for the CCB pay SDK class com.ccb.ccbnetpay.platform.Platform (vendor AAR, not served): the builder
// members scp50.BankTransfer calls. There is no bank app here, so pay() answers the listener as not paid.
package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public abstract class Platform {
    public enum PayStyle { APP_OR_H5_PAY }

    private final Activity activity;
    private final CcbPayResultListener listener;

    Platform(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
    }

    /** No CCB/Alipay/WeChat app to pay with: the payment is reported as cancelled, on the UI thread. */
    public void pay() {
        activity.runOnUiThread(() -> listener.onFailed("支付已取消"));
    }

    public abstract static class Builder {
        private Activity activity;
        private CcbPayResultListener listener;
        private String params;
        private PayStyle payStyle;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setPayStyle(PayStyle payStyle) {
            this.payStyle = payStyle;
            return this;
        }

        public abstract Platform build();
    }
}
