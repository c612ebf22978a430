/*
 * Draws the image through a circular clip whose radius is half the view's shorter side, so
 * anything outside that circle is left unpainted.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成视图内最大的居中圆形
 */
public class CircleImage extends ImageView {
    private final Path clipPath = new Path();

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The path is reused on every draw, so it must be reset or the circles from earlier draws
        // would pile up.
        clipPath.reset();
        // For a 200 x 100 view the centre is (100, 50) and the radius is min(100, 50) = 50.
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Saving and restoring keeps the clip from affecting anything drawn on this canvas after
        // the image.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
