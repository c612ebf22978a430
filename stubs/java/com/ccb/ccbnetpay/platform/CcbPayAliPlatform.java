// Stand-in for the CCB pay SDK class com.ccb.ccbnetpay.platform.CcbPayAliPlatform (payment through Alipay; vendor AAR, not served):
// the Builder scp50.BankTransfer uses; pay() is Platform's (answers not paid).
package com.ccb.ccbnetpay.platform;

public class CcbPayAliPlatform extends Platform {
    private CcbPayAliPlatform(Builder builder) {
        super(builder);
    }

    public static class Builder extends Platform.Builder {
        @Override
        public Platform build() {
            return new CcbPayAliPlatform(this);
        }
    }
}
