/*
 * Single no-argument callback for starting to load data.
 */
package com.lanmenix.interfaces;

/**
 * 加载数据
 */


public interface OnLoadingListener {
    void onLoading();
}
