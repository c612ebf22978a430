// Stand-in for the CCB pay SDK class com.ccb.ccbnetpay.platform.CcbPayWechatPlatform (payment through WeChat; vendor AAR, not served):
// the Builder scp50.BankTransfer uses; pay() is Platform's (answers not paid).
package com.ccb.ccbnetpay.platform;

public class CcbPayWechatPlatform extends Platform {
    private CcbPayWechatPlatform(Builder builder) {
        super(builder);
    }

    public static class Builder extends Platform.Builder {
        @Override
        public Platform build() {
            return new CcbPayWechatPlatform(this);
        }
    }
}
