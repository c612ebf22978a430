/*
 * WeChat Pay order parameters from the server. code is an int here, unlike the String codes of the
 * other replies, so it is compared as a number.
 */
package app.model;

/** "wxDemoOrderConfir" 应答: 微信支付的下单参数. */
public class WxPayResponse {
    private int code;
    private String message;
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String packageValue;
    private String sign;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public String getAppId() { return appId; }
    public String getPartnerId() { return partnerId; }
    public String getPrepayId() { return prepayId; }
    public String getNonceStr() { return nonceStr; }
    public String getTimeStamp() { return timeStamp; }
    public String getPackageValue() { return packageValue; }
    public String getSign() { return sign; }
}
