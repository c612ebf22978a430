/*
 * One bill row from the list in the "personBillList" reply. The money is split into gift, cash,
 * reserve and total parts, and the row also has fields for place, room, note and device.
 */
package app.core.base.model;

/** 账单的一行 ("personBillList" 应答的 list). */
public class BillItem {
    private String type;
    private String typeName;
    private String time;
    private int statusCode;
    /**
     * Amounts are doubles. amount and state have setters, so they are the only fields that can
     * change after parsing.
     */
    private double giftAmount;
    private double cashAmount;
    private double reserveAmount;
    private double amount;
    private double rechargeGift;
    private String title;
    private String address;
    private String roomNo;
    private String note;
    private int count;
    private int state;
    private String deviceCode;

    public String getType() { return type; }
    public String getTypeName() { return typeName; }
    public String getTime() { return time; }
    public int getStatusCode() { return statusCode; }
    public double getGiftAmount() { return giftAmount; }
    public double getCashAmount() { return cashAmount; }
    public double getReserveAmount() { return reserveAmount; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getRechargeGift() { return rechargeGift; }
    public String getTitle() { return title; }
    public String getAddress() { return address; }
    public String getRoomNo() { return roomNo; }
    public String getNote() { return note; }
    public int getCount() { return count; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getDeviceCode() { return deviceCode; }
}
