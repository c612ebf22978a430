/*
 * Converts between bytes and uppercase hex text, and computes the XOR check byte that Frame builds
 * and verifies.
 */
package app.ble.core.protocol;

/** 字节与十六进制文字. */
public class ByteUtil {
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xFF keeps negative bytes as two digits, so -1 gives FF; a null array
        // throws.
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** "0A1B" → {0x0A, 0x1B}. */
    public static byte[] fromHexString(String hex) {
        // An odd-length string drops its last character; a pair that is not hex throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /** 一个字节的两位十六进制, 如 10 → "0A". */
    public static String toHexByte(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /** 各字节的异或. */
    public static int checksum(byte[] data, int from, int to) {
        int x = 0;
        // Bytes are sign-extended before the XOR and the final mask undoes that; for example, 01,
        // 01, 01 gives 01.
        for (int i = from; i < to; i++) x ^= data[i];
        return x & 0xFF;
    }
}
