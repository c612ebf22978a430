/*
 * Callback contract with one method that receives a single string message.
 */
package app.pay;

public interface MessageListener {
    void onMessage(String msg);
}
