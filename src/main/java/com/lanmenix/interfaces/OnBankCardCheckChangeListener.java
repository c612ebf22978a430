/*
 * Callback reporting a bank card list position and its new checked state.
 */
package com.lanmenix.interfaces;

public interface OnBankCardCheckChangeListener {
    void onBankCardCheckChange(int position, boolean isChecked);
}
