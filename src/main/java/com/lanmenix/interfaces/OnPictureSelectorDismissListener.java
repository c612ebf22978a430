/*
 * No-argument callback for when the picture selection window closes.
 */
package com.lanmenix.interfaces;

/**
 * 关闭照片选择窗口
 */

public interface OnPictureSelectorDismissListener {
    void onPictureSelectorDismiss();
}
