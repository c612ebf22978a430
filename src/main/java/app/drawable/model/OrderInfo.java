/*
 * Reservation reply with status, address and remaining seconds. It has no setters, so the values
 * are those parsed from the reply.
 */
package app.drawable.model;

/** "getDevOrder" 应答: 用户的设备预约. status 4 = 已预约. */
public class OrderInfo {
    private int status;
    private String address;
    private int remainingSeconds;

    public int getStatus() { return status; }
    public String getAddress() { return address; }
    public int getRemainingSeconds() { return remainingSeconds; }
}
