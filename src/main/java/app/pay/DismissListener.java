/*
 * Callback contract with one method, onDismiss, taking no arguments and returning nothing.
 */
package app.pay;

public interface DismissListener {
    void onDismiss();
}
