/*
 * Lets callers ask whether a web page can go back, then go back or reload it.
 */
package com.lanmenix.interfaces;

/**
 * Web页面重新刷新
 */

public interface OnWebViewListener {
    boolean isWebCanBack();
    void goBack();
    void reload();
}
