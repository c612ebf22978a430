/*
 * Callback contract that receives a device address string and a device name string.
 */
package app.pay;

public interface PairListener {
    void onPair(String devAddress, String devName);
}
