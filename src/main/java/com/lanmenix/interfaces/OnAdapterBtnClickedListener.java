/*
 * Callback reporting the list position whose button was clicked in an adapter.
 */
package com.lanmenix.interfaces;

/**
 * Adapter按钮点击监听
 */

public interface OnAdapterBtnClickedListener {
    void onAdapterBtnClicked(int position);
}
