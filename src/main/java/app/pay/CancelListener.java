/*
 * Callback contract with one method, onCancel, taking no arguments and returning nothing.
 */
package app.pay;

public interface CancelListener {
    void onCancel();
}
