/*
 * Callback contract with one method, onFinish, taking no arguments and returning nothing.
 */
package app.pay;

public interface FinishListener {
    void onFinish();
}
