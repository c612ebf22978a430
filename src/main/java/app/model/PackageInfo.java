/*
 * One recharge amount choice; getAmount falls back to price when amount is null.
 */
package app.model;

/** 充值金额的一格; id -1 = 自定义金额. */
public class PackageInfo {
    public int id;
    public int index;
    public String price;
    public String amount;

    public String getAmount() { return amount != null ? amount : price; }
}
