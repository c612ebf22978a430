/*
 * Callback contract with one method, onRefresh, taking no arguments and returning nothing.
 */
package app.pay;

public interface RefreshListener {
    void onRefresh();
}
