/*
 * Callback receiving the complete password string from key input.
 */
package com.lanmenix.interfaces;

public interface OnPasswordKeyListener {
    void onPasswordComplete(String password);
}
