/*
 * Callback pair for the two fingerprint outcomes a caller acts on: an error or success.
 */
package com.lanmenix.interfaces;

/**
 * 指纹识别结果监听
 */

public interface OnFingerprintAuthListener {
    void onAuthenticationError();
    void onAuthenticationSucceeded();
}
