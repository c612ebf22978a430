/*
 * Callback contract with one method that receives a single int state value.
 */
package app.pay;

public interface StateListener {
    void onStateChange(int state);
}
