// Stand-in for the CCB pay SDK class com.ccb.ccbnetpay.platform.CcbPayPlatform (CCB app / H5 payment; vendor AAR, not served):
// the Builder scp50.BankTransfer uses; pay() is Platform's (answers not paid).
package com.ccb.ccbnetpay.platform;

public class CcbPayPlatform extends Platform {
    private CcbPayPlatform(Builder builder) {
        super(builder);
    }

    public static class Builder extends Platform.Builder {
        @Override
        public Platform build() {
            return new CcbPayPlatform(this);
        }
    }
}
