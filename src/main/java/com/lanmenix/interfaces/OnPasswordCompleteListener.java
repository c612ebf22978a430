/*
 * Callback receiving the complete entered password as a string.
 */
package com.lanmenix.interfaces;

public interface OnPasswordCompleteListener {
    void onPasswordComplete(String password);
}
