/*
 * Opens the camera, fits its preview to the screen and delivers preview frames one at a time to a
 * handler. Calls must follow this order: openDriver, then startPreview, then requestPreviewFrame
 * for each wanted frame, then stopPreview and closeDriver. openDriver also sets rotated and
 * framingRectInPreview. buildLuminanceSource reads both without locking to crop each frame, so it
 * needs openDriver to have run first.
 */
package com.lanmenix.qr;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭相机、开始/停止预览，把预览帧交给解码线程。
 * 竖屏时预览旋转 90 度，帧数据在解码前按同样方向转正。
 */
public class CameraManager {
    private final Application context;
    private Camera camera;
    private boolean previewing;
    /**
     * True when the screen is taller than wide. It drives the 90-degree display orientation and
     * the rotation of frame data.
     */
    private boolean rotated;
    /**
     * The chosen preview size in the camera's own landscape orientation. It is sent as the width
     * and height with each frame.
     */
    private Point cameraResolution;
    private Rect framingRect;
    /**
     * The screen framing square mapped into the coordinates of the upright frame data.
     */
    private Rect framingRectInPreview;
    /**
     * Non-null only between requestPreviewFrame and delivery of that frame. Stopping or closing
     * clears it.
     */
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Clearing the handler before sending means one request yields at most one message. A
            // frame arriving after stopPreview finds null and is dropped.
            Handler handler = previewHandler;
            if (handler != null) {
                previewHandler = null;
                // arg1 and arg2 are the unrotated preview width and height, which
                // buildLuminanceSource expects.
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data)
                        .sendToTarget();
            }
        }
    };

    public CameraManager(Application application) {
        context = application;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 打开相机并设置预览尺寸、对焦方式和预览界面
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open opens the first back-facing camera and returns null when there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point screen = new Point(metrics.widthPixels, metrics.heightPixels);
        rotated = screen.x < screen.y;

        // 选与屏幕（横向计）最接近的预览尺寸
        Camera.Parameters parameters = camera.getParameters();
        // The preview size with the smallest summed width and height difference wins. For a
        // 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 640+360=1000, so 1920x1080 is
        // picked. The strict comparison keeps the earlier size on a tie.
        int longSide = Math.max(screen.x, screen.y);
        int shortSide = Math.min(screen.x, screen.y);
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
                        < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                    best = size;
                }
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is used only when supported; otherwise the camera's default focus mode
        // stays.
        if (focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(rotated ? 90 : 0);
        camera.setPreviewDisplay(holder);
        cameraResolution = new Point(best.width, best.height);

        // 取景框：屏幕中央的正方形，边长为短边的 5/8
        int side = shortSide * 5 / 8;
        int left = (screen.x - side) / 2;
        int top = (screen.y - side) / 2;
        framingRect = new Rect(left, top, left + side, top + side);
        // 取景框在（转正后的）帧数据中的位置
        int dataWidth = rotated ? best.height : best.width;
        int dataHeight = rotated ? best.width : best.height;
        framingRectInPreview = new Rect(left * dataWidth / screen.x, top * dataHeight / screen.y,
                framingRect.right * dataWidth / screen.x, framingRect.bottom * dataHeight / screen.y);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // previewing and the handler are reset so a later openDriver and startPreview start
            // from a clean state.
            previewing = false;
            previewHandler = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        // Cleared even when no preview was running, so a frame already requested is dropped
        // instead of delivered.
        previewHandler = null;
    }

    /**
     * 取下一帧预览数据，以 (message, 宽, 高, 数据) 发给 handler
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Ignored when the camera is closed or not previewing, in which case the handler receives
        // nothing.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 屏幕上的取景框，相机未打开时为 null
     */
    public synchronized Rect getFramingRect() {
        // Returns null once the camera is closed, even though an earlier rectangle is still held.
        return camera == null ? null : framingRect;
    }

    /**
     * 由一帧 YUV 数据取出取景框内的亮度图；竖屏时先把亮度平面顺时针转 90 度
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Copies only the first width*height bytes (the Y plane) and turns them clockwise: pixel
        // (x,y) goes to row x, column height-1-y. For example, with width 4 and height 2, pixel
        // (0,0) lands at index 1 and pixel (0,1) at index 0. Width and height are then swapped to
        // match.
        if (rotated) {
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = turned;
            int swap = width;
            width = height;
            height = swap;
        }
        // The crop must fit inside the possibly rotated width and height, or
        // PlanarYUVLuminanceSource rejects it. The final false means the image is not mirrored.
        Rect rect = framingRectInPreview;
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
