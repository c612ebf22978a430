/*
 * No-argument callback fired when the password input dialog is closed.
 */
package com.lanmenix.interfaces;

/**
 * 关闭密码输入窗口
 */


public interface OnPasswordDialogClosedListener {
    void onPasswordDialogClosed();
}
