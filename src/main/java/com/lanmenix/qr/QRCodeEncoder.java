/*
 * Turns contents into a square black-and-white QR bitmap. The side length is fixed once in the
 * constructor from the display, for example 1080*7/8=945 on a 1080x1920 screen. encodeAsBitmap
 * adds a UTF-8 hint only when needed, encodes with ZXing's QRCodeWriter, and paints each matrix
 * module into an ARGB_8888 bitmap.
 */
package com.lanmenix.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把文字编成二维码位图，边长为屏幕短边的 7/8
 */
public class QRCodeEncoder {
    private final String contents;
    private final int dimension;

    public QRCodeEncoder(Context context, String contents) {
        this.contents = contents;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dimension = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // 含非 Latin-1 字符时才指定 UTF-8，纯 ASCII 内容不加 ECI 段
        for (int i = 0; i < contents.length(); i++) {
            // Content made only of characters up to 0xFF, such as "abc", gets no hint, so ZXing's
            // default ISO-8859-1 encoding applies.
            if (contents.charAt(i) > 0xFF) {
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE,
                dimension, dimension, hints);
        // Size is read back from the matrix instead of assuming dimension, so the bitmap matches
        // whatever size the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are laid out row by row, y*width+x, which matches setPixels with a stride
                // of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
