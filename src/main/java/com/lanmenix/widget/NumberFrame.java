/*
 * Draws a six-cell PIN entry box with one filled dot per entered digit, holding only a count and
 * never the digits themselves. Callers change the count with addValue and deleteValue, and each
 * call triggers a redraw. onMeasure resolves the view size and derives every frame, cell and dot
 * dimension into the shared ViewInfo holder. onDraw then reads that holder, so drawing relies on a
 * prior measure pass.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberFrame extends View {

    /**
     * Number of dots drawn; onDraw renders exactly this many, filling cells from the left.
     */
    private int passwordLength;

    // 密码框视图的相关数据
    private ViewInfo viewInfo;
    private static final int WIDTH_TYPE = 1;
    private static final int HEIGHT_TYPE = 2;
    private Context mContext;

    public NumberFrame(Context context) {
        super(context);
        viewInfo = new ViewInfo();
        this.mContext = context;
    }

    public NumberFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewInfo = new ViewInfo();
        this.mContext = context;
    }

    public NumberFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewInfo = new ViewInfo();
        this.mContext = context;
    }

    /**
     * Converts dp to pixels, rounded to nearest: 120dp at density 2.0 gives 240.5, truncated to
     * 240.
     */
    private int dip2px(Context context, float dipValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Centres the frame in the view: with width 700 and frame width 600, the left edge is 50 and
     * the right edge 650.
     */
    private void drawPasswordFrame(Canvas canvas, Paint paint) {
        // 画中心的整体方框
        canvas.drawRect((viewInfo.width - viewInfo.passwordFrameWidth) / 2,
                (viewInfo.height - viewInfo.passwordFrameHeight) / 2,
                (viewInfo.width + viewInfo.passwordFrameWidth) / 2,
                (viewInfo.height + viewInfo.passwordFrameHeight) / 2,
                paint);
    }

    /**
     * EXACTLY keeps the spec size. AT_MOST keeps the offered width but caps the height at 120dp.
     * UNSPECIFIED falls back to 720dp wide or 120dp high.
     */
    private int measureSize(int measureSpec, int type) {
        // 初始测量出来的大小
        int result = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                if (type == WIDTH_TYPE) {
                    break;
                }
                else {
                    result = Math.min(dip2px(mContext, 120), result);
                    break;
                }
            case MeasureSpec.UNSPECIFIED:
                if (type == WIDTH_TYPE) {
                    result = dip2px(mContext, 720);
                }
                else {
                    result = dip2px(mContext, 120);
                }
                break;
        }
        return result;
    }

    // 设置密码框中的密码
    private void setPassword(Canvas canvas, int number) {
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.BLACK);
        dotPaint.setStyle(Paint.Style.FILL);

        // The dot centre sits mid-cell: with the frame's left edge at 50 and cell width 100, index
        // 2 lands at x = 50 + 50 + 200 = 300. y is the frame's vertical middle.
        float x = (viewInfo.width - viewInfo.passwordFrameWidth) / 2
                + viewInfo.passwordItemWidth / 2.0F
                + viewInfo.passwordItemWidth * number;
        float y = (viewInfo.height - viewInfo.passwordFrameHeight) / 2
                + viewInfo.passwordFrameHeight / 2.0F;
        canvas.drawCircle(x, y, viewInfo.passwordSize, dotPaint);
    }

    // 密码个数增加
    public void addValue() {
        passwordLength++;
        // 重绘
        invalidate();
    }

    // 密码个数减少
    public void deleteValue() {
        passwordLength--;
        // 重绘
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are painted back to front: outer background, filled frame, cell dividers, frame
        // border, then dots, so the border lies over the divider ends.
        viewInfo.backgroundPaint.setColor(viewInfo.passwordAreaColor);
        canvas.drawRect(0, 0, viewInfo.width, viewInfo.height, viewInfo.backgroundPaint);

        viewInfo.itemBgPaint.setColor(viewInfo.itemBgColor);
        drawPasswordFrame(canvas, viewInfo.itemBgPaint);

        // 画6个格子的分界线
        viewInfo.splitPaint.setColor(viewInfo.splitLineColor);
        // Five dividers split the frame into six equal cells, matching the passwordFrameWidth / 6
        // cell width from onMeasure.
        for (int i = 0; i < 5; i++) {
            int x = (viewInfo.width - viewInfo.passwordFrameWidth) / 2 + viewInfo.passwordItemWidth * (i + 1);
            int startY = (viewInfo.height - viewInfo.passwordFrameHeight) / 2;
            int endY = (viewInfo.height + viewInfo.passwordFrameHeight) / 2;
            canvas.drawLine(x, startY, x, endY, viewInfo.splitPaint);
        }

        viewInfo.itemTextPaint.setColor(viewInfo.itemTextColor);
        // Stroke style makes this second pass over the same rectangle draw only its outline.
        viewInfo.itemTextPaint.setStyle(Paint.Style.STROKE);
        drawPasswordFrame(canvas, viewInfo.itemTextPaint);

        for (int i = 0; i < passwordLength; i++) {
            setPassword(canvas, i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewInfo.width = measureSize(widthMeasureSpec, WIDTH_TYPE);
        viewInfo.height = measureSize(heightMeasureSpec, HEIGHT_TYPE);
        // The frame is 5/12 of the height and 6/7 of the width, each cell a sixth of the frame,
        // and the dot radius a tenth of the frame height. For example, 840x240 gives a 720x100
        // frame, 120-pixel cells and radius 10.
        viewInfo.passwordFrameHeight = viewInfo.height * 5 / 12;
        viewInfo.passwordFrameWidth = viewInfo.width * 6 / 7;
        viewInfo.passwordItemWidth = viewInfo.passwordFrameWidth / 6;
        viewInfo.passwordSize = viewInfo.passwordFrameHeight / 10;

        setMeasuredDimension(viewInfo.width, viewInfo.height);
    }

    /**
     * Mutable holder for sizes, colours and paints shared by onMeasure and onDraw. The background,
     * frame and divider paints are created once here and recoloured on each draw.
     */
    private class ViewInfo {
        int width;
        int height;
        // 中心矩形的宽度
        int passwordFrameWidth;
        // 中心矩形的高度
        int passwordFrameHeight;
        // 密码框背景颜色
        int itemBgColor = 0xffffffff;
        // 密码框边框颜色
        int itemTextColor = 0xff000000;
        // 密码框分割线颜色
        int splitLineColor = Color.parseColor("#dddddd");
        // 密码框外背景颜色
        int passwordAreaColor = Color.parseColor("#f9f9f9");
        // 中间每个格子的宽度
        int passwordItemWidth;
        // 密码的点的大小
        int passwordSize;

        Paint passwordFramePaint = new Paint();
        Paint backgroundPaint = new Paint();
        Paint itemBgPaint = new Paint();
        Paint splitPaint = new Paint();
        Paint itemTextPaint = new Paint();

        /**
         * Anti-aliasing is set once here, so frame edges and divider lines are smoothed on every
         * draw.
         */
        private ViewInfo() {
            passwordFramePaint.setAntiAlias(true);
            itemTextPaint.setAntiAlias(true);
            splitPaint.setAntiAlias(true);
            itemBgPaint.setAntiAlias(true);
            backgroundPaint.setAntiAlias(true);
        }
    }

}
