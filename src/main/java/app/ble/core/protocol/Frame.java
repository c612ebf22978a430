/*
 * Builds and parses the device protocol frames. build wraps a payload with head, command, length
 * and check byte. parse validates a frame and copies its payload into a Frame, whose u, bytes and
 * str read it through one forward cursor. Callers must therefore read fields in layout order and
 * read each Frame only once. Writer produces payloads in the same big-endian, length-prefixed
 * layout.
 */
package app.ble.core.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 设备协议的一帧: 0xAA, 命令, 负载长度, 负载, 校验 (命令到负载末尾的异或). 负载里整数为大端, 文字为一字节长度加 ASCII.
 * 手机发出: 0x01 开始, 0x02 停止, 0x03 消费参数, 0x04 费率 (服务下发的整帧). 设备回复: 0x81 开始应答, 0x82 停止应答, 0x83 结算/开关应答,
 * 0x84 读取/功率, 0x85 就绪, 0x90 设备状态, 0x91 消费信息.
 */
public class Frame {
    public static final int HEAD = 0xAA;
    public final int command;
    private final byte[] payload;
    /**
     * Read cursor shared by u, bytes and str; it only moves forward.
     */
    private int pos;

    private Frame(int command, byte[] payload) {
        this.command = command;
        this.payload = payload;
    }

    public static byte[] build(int command, byte[] payload) {
        // Four extra bytes: head, command, length and check. Example: build(0x01, {01}) gives AA
        // 01 01 01 01, since the check is 01^01^01.
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) HEAD;
        f[1] = (byte) command;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        // The check covers command, length and payload, that is, every byte after the head except
        // the check itself.
        f[f.length - 1] = (byte) ByteUtil.checksum(f, 1, f.length - 1);
        return f;
    }

    /** 校验不对或不完整时为 null. */
    public static Frame parse(byte[] f) {
        if (f == null || f.length < 4 || (f[0] & 0xFF) != HEAD) return null;
        int len = f[2] & 0xFF;
        // Bytes beyond len + 4 are ignored, so a buffer with trailing data still parses.
        if (f.length < len + 4 || ByteUtil.checksum(f, 1, len + 3) != (f[len + 3] & 0xFF)) return null;
        byte[] p = new byte[len];
        System.arraycopy(f, 3, p, 0, len);
        return new Frame(f[1] & 0xFF, p);
    }

    public boolean flag() {
        // Consumes one byte; 0 means success.
        return u(1) == 0;
    }

    public int u(int bytes) {
        int v = 0;
        // Big-endian: payload 01 2C read with u(2) gives 300. Reads past the end add zero bytes,
        // and u(4) with the top bit set gives a negative int.
        for (int i = 0; i < bytes; i++) v = (v << 8) | (pos < payload.length ? payload[pos++] & 0xFF : 0);
        return v;
    }

    public byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = pos < payload.length ? payload[pos++] : 0;
        return b;
    }

    public String str() {
        // Reads a length byte, then that many bytes; bytes outside ASCII decode to the replacement
        // character.
        return new String(bytes(u(1)), StandardCharsets.US_ASCII);
    }

    /** 负载的写法与读法相同. */
    public static class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Writer u(int value, int bytes) {
            // Writes from the high byte down, and write keeps only the low 8 bits, so u(300, 2)
            // writes 01 2C.
            for (int i = bytes - 1; i >= 0; i--) out.write(value >> (8 * i));
            return this;
        }

        public Writer str(String s) {
            // Null writes a zero length; characters outside ASCII become '?'.
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.US_ASCII);
            out.write(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        public byte[] toBytes() {
            return out.toByteArray();
        }
    }
}
