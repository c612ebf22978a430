/*
 * Callback contract with select and change notifications for an index, plus a boolean acceptance
 * check.
 */
package app.pay;

public interface SelectionListener {
    void onSelect(int which);
    void onChange(int which);
    boolean shouldAccept(int position);
}
