/*
 * Callback contract with one method that receives a single int value.
 */
package app.pay;

public interface TimeoutListener {
    void onTimeout(int t);
}
