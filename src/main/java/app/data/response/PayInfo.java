/*
 * Serializable payment record with public count, name, status, payment string and message fields.
 */
package app.data.response;

import java.io.Serializable;

public class PayInfo implements Serializable {

    public int count;
    public String name;
    // "getPayInfor2": status "true"/"false", payInfo 支付宝订单串
    public String status;
    public String payInfo;
    public String message;

}
