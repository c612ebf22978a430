/*
 * Stand-in for the phone's back camera and its preview surface (a device, not to be had here). Robolectric shadows,
 * named in robolectric.properties: the preview surface is created once the view is on a window, and each preview
 * frame the app asks for arrives 100 ms later as an NV21 picture of the code the run supplies (show(text)), drawn
 * black on white in the middle of the frame, turned a few degrees more or less from frame to frame as a hand holds it. A refused camera fails to open,
 * as one that is disabled or held by another app does. Decoding the frame is left to the app.
 */
package stub.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.Map;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static final String SIZE = "640x480";
    private static String code;
    private static boolean refused;
    private int frames;

    /** The text of the code in front of the camera (null: nothing). */
    public static void show(String text) {
        code = text;
    }

    public static void refuse(boolean refuse) {
        refused = refuse;
    }

    @Resetter
    public static void reset() {
        code = null;
        refused = false;
    }

    @Implementation
    protected static Camera open() {
        if (refused) throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(0);
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!SIZE.equals(parameters.get("preview-size-values"))) {
            parameters.set("preview-size-values", SIZE);
            parameters.set("preview-size", SIZE);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isPreviewing()) invokePreviewCallback(frame(code));
        }, 100);
    }

    /** NV21 frame of the preview size: luminance plane with the code, chroma neutral. */
    private byte[] frame(String text) {
        Camera.Size size = super.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, width * height, (byte) 255);
        if (text == null) return data;
        try {
            BitMatrix modules = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1));
            int n = modules.getWidth();
            double scale = Math.min(width, height) * 3 / 8.0 / n, angle = Math.toRadians(frames++ % 5 * 5 - 10);
            double cos = Math.cos(angle) / scale, sin = Math.sin(angle) / scale;
            int reach = (int) (n * scale * 3 / 4);   // the turned code lies within this distance of the middle
            for (int y = height / 2 - reach; y < height / 2 + reach; y++)
                for (int x = width / 2 - reach; x < width / 2 + reach; x++) {
                    double dx = x - width / 2.0, dy = y - height / 2.0;
                    int u = (int) Math.floor(dx * cos + dy * sin + n / 2.0), v = (int) Math.floor(dy * cos - dx * sin + n / 2.0);
                    if (u >= 0 && v >= 0 && u < n && v < n && modules.get(u, v)) data[y * width + x] = 0;
                }
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        return data;
    }

    /** The preview surface: created for the holder's callbacks once the view is attached to a shown window. */
    @Implements(SurfaceView.class)
    public static class SurfaceStandIn extends ShadowSurfaceView {
        @Implementation
        @Override
        protected void onAttachedToWindow() {
            SurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0]))
                callback.surfaceCreated(holder);
        }
    }
}
