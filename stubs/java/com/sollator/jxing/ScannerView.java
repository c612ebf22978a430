// Stand-in for the QR scanner view library (not served by Maven Central). There is no camera here:
// the view draws the scan frame and decodes the frames handed to decode(Bitmap) with zxing.
package com.sollator.jxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;

public class ScannerView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScannerCompletionListener listener;
    private int frameWidth = 240;
    private int frameHeight = 240;
    private int frameTop = 120;
    private int cornerLength = 25;
    private boolean fullScreen;
    private boolean hideFrame;
    private boolean showThumbnail;
    private boolean light;
    private boolean scanning;
    private int mediaResId;
    private int laserLineResId;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) { this.listener = listener; }
    public void setMediaResId(int resId) { mediaResId = resId; }
    public void setLaserFrameSize(int width, int height) { frameWidth = width; frameHeight = height; }
    public void isShowResThumbnail(boolean show) { showThumbnail = show; }
    public void isScanFullScreen(boolean full) { fullScreen = full; }
    public void isHideLaserFrame(boolean hide) { hideFrame = hide; }
    public void setLaserFrameTopMargin(int top) { frameTop = top; }
    public void setLaserFrameCornerLength(int length) { cornerLength = length; }
    public void setLaserLineResId(int resId) { laserLineResId = resId; }
    public void toggleLight(boolean on) { light = on; }
    public void onResume() { scanning = true; }
    public void onPause() { scanning = false; }

    public void restartPreviewAfterDelay(long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = true;
            }
        }, delayMs);
    }

    /** Decodes one camera frame; a code found ends the scan and goes to the listener. */
    public boolean decode(Bitmap frame) {
        if (!scanning || listener == null) return false;
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
            scanning = false;
            listener.onScannerCompletion(result, ResultParser.parseResult(result), showThumbnail ? frame : null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hideFrame || fullScreen) return;
        float d = getResources().getDisplayMetrics().density;
        float left = (getWidth() - frameWidth * d) / 2, top = frameTop * d;
        float right = left + frameWidth * d, bottom = top + frameHeight * d, c = cornerLength * d;
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4 * d);
        float[][] corners = {{left, top, 1, 1}, {right, top, -1, 1}, {left, bottom, 1, -1}, {right, bottom, -1, -1}};
        for (float[] k : corners) {
            canvas.drawLine(k[0], k[1], k[0] + k[2] * c, k[1], paint);
            canvas.drawLine(k[0], k[1], k[0], k[1] + k[3] * c, paint);
        }
    }
}
