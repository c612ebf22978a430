/*
 * Applies ByteUtil.checksum to the whole array; null data throws NullPointerException.
 */
package blelib.command;

import app.ble.core.protocol.ByteUtil;

/** 校验和. */
public class ByteUtils {
    /** 各字节的异或. */
    public static int checksum(byte[] data) {
        return ByteUtil.checksum(data, 0, data.length);
    }
}
