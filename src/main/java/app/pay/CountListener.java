/*
 * Callback contract with one method that receives a single int value.
 */
package app.pay;

public interface CountListener {
    void onNumberChanged(int number);
}
