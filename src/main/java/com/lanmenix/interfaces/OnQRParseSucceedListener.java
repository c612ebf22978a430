/*
 * Callback receiving the ZXing Result of a successfully parsed QR code.
 */
package com.lanmenix.interfaces;

import com.google.zxing.Result;

/**
 * 二维码解析成功
 */

public interface OnQRParseSucceedListener {
    void onQRParseSucceed(Result result);
}
