/*
 * Keypad callbacks: one receives the pressed digit, the other signals a delete.
 */
package com.lanmenix.interfaces;

/**
 * 键盘监听
 */

public interface OnKeyClickedListener {
    void onNumberClicked(int number);

    void onDelete();
}
