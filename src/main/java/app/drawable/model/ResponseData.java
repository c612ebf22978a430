/*
 * The unfinished order on a device, with its mode name and order number.
 */
package app.drawable.model;

/** "getOrderByMac" 应答的 data: 设备上未结束的订单. */
public class ResponseData {
    private String modelName;
    private String orderNo;

    public String getModelName() { return modelName; }
    public String getOrderNo() { return orderNo; }
}
