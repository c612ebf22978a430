/*
 * Encrypts or decrypts one 16-byte valve frame with AES in ECB mode without padding, and sums
 * bytes for frame checksums; encrypt and process share one helper and differ only in cipher mode.
 */
package app.valve;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 阀门蓝牙帧的加解密：16 字节数据块，16 字节密钥，AES-128/ECB 无填充.
 */
class CipherUtil {

    /**
     * 校验和：前 len 个字节之和的低 8 位
     */
    static int checksum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            // The mask counts each byte as 0..255: 0xF0 and 0x20 sum to 0x110, which is returned
            // as 0x10.
            sum += data[i] & 0xff;
        }
        return sum & 0xff;
    }

    /**
     * 用密钥（会话随机数）加密 16 字节明文，失败返回 null
     */
    static byte[] encrypt(byte[] plain, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, plain, key);
    }

    /**
     * 用密钥解密设备发来的 16 字节数据（随机数帧或应答帧），失败返回 null
     */
    static byte[] process(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
