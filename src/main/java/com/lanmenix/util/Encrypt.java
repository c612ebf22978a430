/*
 * Triple-DES and request-signing helpers: signing, QR encryption and CBC encryption are native
 * methods from the "encrypt" library loaded when the class initializes, while desDecrypt decrypts
 * in Java with desede/CBC/PKCS5Padding. The static mContext must be assigned before
 * getReqSign(String[], String[]) or desEncrypt is called, since both pass it to native code.
 */
package com.lanmenix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Encrypt {

    public static final String DES3_KEY = "REPLACE_WITH_24CHAR_KEY!";
    private static final String DES_PADDING = "desede/CBC/PKCS5Padding";

    @SuppressLint("StaticFieldLeak")
    public static Context mContext;

    static {
        System.loadLibrary("encrypt");
    }

    public static String getReqSign(String[] keys, String[] values) {
        return getReqSign(mContext, keys, values);
    }

    public static native String getReqSign(Context mContext, String[] keys, String[] values);

    public static String desEncrypt(String data, String keyStr, String... param) {
        // An 8-character key is padded with sixteen '0' characters to 24, the key length
        // DESedeKeySpec reads; other lengths pass through unchanged.
        if (keyStr.length() == 8) {
            keyStr += "0000000000000000";
        }
        // With no extra argument a fixed default IV is used; otherwise only param[0] is taken.
        String encryptIV = (param == null || param.length == 0) ? "12347890" : param[0];

        // Encryption runs in native code; surrounding whitespace is trimmed from its result.
        return des3EncodeCBC(mContext, data, keyStr, encryptIV).trim();
    }

    public static String desDecrypt(String data, String keyStr, String... param) {
        if (keyStr.length() == 8) {
            keyStr += "0000000000000000";
        }
        String encryptIV = (param == null || param.length == 0) ? "12347890" : param[0]; // 默认为12347890

        try {
            DESedeKeySpec spec = new DESedeKeySpec(keyStr.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey key = keyFactory.generateSecret(spec);
            Cipher cipher = Cipher.getInstance(DES_PADDING);
            // The IV must be 8 bytes, the DESede block size, or init throws and the input is
            // returned.
            IvParameterSpec iv = new IvParameterSpec(encryptIV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            // data is expected as Base64 ciphertext, and the plaintext is read as UTF-8.
            byte[] decryptedData = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the input is returned as it was.
        return data;
    }

    public static native String encryptQr(Context context, String[] params);

    public static native String decryptQr(Context context, String deviceID,
                                          int mode, int encryptIndex);

    public static native String des3EncodeCBC(Context context, String value,
                                              String keyStr, String encryptIV);

    public static native String des3DecodeCBC(Context context, String value,
                                              String keyStr, String encryptIV);
}
