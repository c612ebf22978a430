/*
 * Callback contract taking a code and message string, a retry signal and an int code.
 */
package app.pay;

public interface ErrorListener {
    void onError(String code, String msg);
    void onRetry();
    void onCodeReceived(int code);
}
