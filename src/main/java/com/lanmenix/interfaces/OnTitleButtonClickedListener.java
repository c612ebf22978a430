/*
 * No-argument callback for a click on a title bar button.
 */
package com.lanmenix.interfaces;

/**
 * 标题栏按钮点击事件
 */

public interface OnTitleButtonClickedListener {
    void onTitleButtonClicked();
}
