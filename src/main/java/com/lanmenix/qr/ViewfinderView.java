/*
 * Draws the scan viewfinder over the camera preview. Each onDraw asks the CameraManager for its
 * framing rectangle, dims everything outside it, marks its four corners and moves a horizontal
 * line down through it. Drawing starts once setCameraManager supplies a manager. It stops after
 * close() clears the manager, because onDraw then returns before scheduling the next frame. The
 * line position is the only state carried from one frame to the next.
 */
package com.lanmenix.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：框外半透明遮罩、四角标记和上下移动的扫描线
 */
public class ViewfinderView extends View {
    /**
     * Delay between animation frames in milliseconds; with the 5-pixel step in onDraw the line
     * moves about 167 pixels per second.
     */
    private static final long ANIMATION_DELAY = 30L;
    private static final int FRAME_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    /**
     * Top edge of the scan line in view coordinates; it starts at 0 and is pulled into the frame
     * on the first draw.
     */
    private int laserTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    /**
     * 停止绘制和扫描线动画
     */
    public void close() {
        cameraManager = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // 0x60000000 is black with alpha 0x60, about 37% opaque. The four rectangles cover the
        // strip above the frame, the strips left and right of it and the strip below, so no pixel
        // is dimmed twice.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 四角
        paint.setColor(FRAME_COLOR);
        // Corner arms scale with the frame: a 600-pixel-wide frame gives arms 60 long and 10
        // thick, and narrow frames keep at least 4 pixels of thickness.
        int len = frame.width() / 10;
        int thick = Math.max(4, len / 6);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // 扫描线
        laserTop += 5;
        // The line resets when it would leave the frame or lies above it. With top 200 and bottom
        // 800, the first draw moves 0 to 5 and resets it to 200. It then steps 205, 210 … 795, and
        // 800 wraps back to 200.
        if (laserTop < frame.top || laserTop > frame.bottom - 3) {
            laserTop = frame.top;
        }
        // Paint still holds FRAME_COLOR, so the line matches the corners; it is 3 pixels tall and
        // inset by the corner thickness on both sides.
        canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserTop + 3, paint);
        // Only the frame area is redrawn for the next step, since the dimmed mask outside it does
        // not change; each draw schedules the following one, which forms the animation loop.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
