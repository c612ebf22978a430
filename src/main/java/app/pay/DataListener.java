/*
 * Callback contract that receives a byte array together with a separate length count.
 */
package app.pay;

public interface DataListener {
    void onDataReceived(byte[] rawData, int rawDataLength);
}
