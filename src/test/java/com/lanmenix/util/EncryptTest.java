/*
 * Tests Encrypt's three uses. A DES string is read back only with the same key, and a request
 * signature ignores key order but follows every value. A QR payload decrypts only when its first
 * two fields are passed again.
 */
package com.lanmenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's own Encrypt over the stand-in library (stubs/c/encrypt.c).
@RunWith(RobolectricTestRunner.class)
public class EncryptTest {
    @Before
    public void setUp() {
        // Encrypt's static mContext is set to the test application before each test, and the QR
        // test passes it explicitly as well.
        Encrypt.mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void passwordEncryptedWithTheRandomIsReadBackByDesDecrypt() {
        String sent = Encrypt.desEncrypt("密码123456", "a1B2c3D4");
        assertNotEquals("密码123456", sent);
        assertEquals("密码123456", Encrypt.desDecrypt(sent, "a1B2c3D4"));
        assertNotEquals("密码123456", Encrypt.desDecrypt(sent, "Z1B2c3D4"));
    }

    @Test
    public void signFollowsTheKeysNotTheirOrderAndEveryValue() {
        String sign = Encrypt.getReqSign(new String[]{"Time", "AccNum"}, new String[]{"20261217120000", "1001"});
        assertEquals(sign, Encrypt.getReqSign(new String[]{"AccNum", "Time"}, new String[]{"1001", "20261217120000"}));
        assertNotEquals(sign, Encrypt.getReqSign(new String[]{"Time", "AccNum"}, new String[]{"20261217120000", "1002"}));
    }

    @Test
    public void qrPayloadComesBackOnlyWithTheSameClientId() {
        String code = Encrypt.encryptQr(Encrypt.mContext, new String[]{"69", "291", "1001", "8", "张三"});
        // The decrypted text is the remaining fields joined by commas and is trimmed before
        // comparing; changing the first number from 69 to 70 makes decryption return null.
        assertEquals("1001,8,张三", Encrypt.decryptQr(Encrypt.mContext, code, 69, 291).trim());
        assertNull(Encrypt.decryptQr(Encrypt.mContext, code, 70, 291));
    }
}
