/*
 * Callback receiving read data as a byte array together with a size count.
 */
package com.lanmenix.interfaces;

/**
 * 返回Http结果
 */

public interface OnReadProgressListener {
    void onReadProgress(byte[] result, int size);
}
