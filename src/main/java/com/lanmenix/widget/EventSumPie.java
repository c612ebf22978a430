/*
 * Draws a two-slice ring chart of normal versus abnormal day counts, with a dot, a bent leader
 * line and two text lines per slice. setData stores the counts as suffixed strings plus their sum,
 * then asks for layout and redraw. onMeasure fixes the height from ring and text sizes, and onDraw
 * walks the slices in drawPie: each sweep comes from toAngle, the arc is stroked, and the dot and
 * leader are placed at the slice's mid-angle via polarPoint. labelY and lastX carry the previous
 * leader's position so setLinePosition can shift a label that would crowd it.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.math.BigDecimal;

public class EventSumPie extends View {
    private int centerX; // 圆心位置横坐标
    private int centerY; // 圆心位置纵坐标
    private int viewWidth; // 控件宽度
    private int viewHeight; // 控件高度
    private int radius; // 饼图半径
    private int strokeWidth; // 弧形横截面宽度
    /**
     * dotOffset and lineRadius are distances beyond radius, not from the center: polarPoint adds
     * radius to them.
     */
    private int dotOffset; // 点到圆心的距离
    private int dotRadius; // 饼图顶端小圆半径
    private int gap; // 圆间隙距离
    private int total; // 天数总和
    private int lineRadius; // 线距离圆心位置
    private int textSize; // 文本大小
    private int[] colors; // 颜色数组
    /**
     * labelY and lastX persist from one slice to the next; a lastX of 0 means no leader has been
     * placed yet.
     */
    private float labelY = 0f; // 文本纵坐标位置
    private float lastX = 0f; // 上一条线的横坐标位置
    private Paint textPaint; // 文本画笔
    private Paint arcPaint; // 弧形画笔
    private Paint linePaint; // 两条线画笔
    private Paint dotPaint; // 顶点小圆画笔
    private RectF arcBounds; // 椭圆边界
    private String[] labels; // 饼图类型名称
    private String[] values; // 饼图天数文本
    /**
     * 转换角度
     *
     * @param value 天数
     * @return 角度
     * @methodName toAngle
     */
    private double toAngle(String value) {
        // setData appends the day suffix, so it is stripped before parsing. For example, with a
        // total of 30, "10天" gives 10*360/30 = 120.00 degrees. With no days at all every slice
        // but the last is 0.
        if (total == 0) return 0;
        value = value.replace("天", "");
        // NumberFormatException is thrown if the text is not a number once the suffix is removed;
        // setData stores only strings that passed Integer.parseInt.
        BigDecimal first = new BigDecimal(value);
        BigDecimal second = new BigDecimal(total);
        // Rounding to two decimals makes the angles inexact; drawPie absorbs the leftover in the
        // last slice.
        return first.multiply(new BigDecimal(360)).divide(second,2,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 构造函数
     */
    public EventSumPie(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = ServerRequest.dpToPx(context, 55);
        strokeWidth = ServerRequest.dpToPx(context, 35);
        dotOffset = ServerRequest.dpToPx(context, 30);
        dotRadius = ServerRequest.dpToPx(context, 3);
        gap = ServerRequest.dpToPx(context, 1);
        lineRadius = ServerRequest.dpToPx(context, 45);
        textSize = ServerRequest.spToPx(context, 12);
        arcBounds = new RectF();

        initPaints(context);
        // labels, values and colors are all indexed by slice number, so colors needs at least as
        // many entries as values.
        labels = new String[]{"正常", "异常"};
        colors = getResources().getIntArray(R.array.chart_colors);
    }

    /**
     * 初始化画笔
     *
     * @methodName initPaints
     */
    private void initPaints(Context context) {
        this.textPaint = new Paint();
        this.arcPaint = new Paint();
        this.linePaint = new Paint();
        this.dotPaint = new Paint();

        arcPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        dotPaint.setAntiAlias(true);

        linePaint.setStrokeWidth(ServerRequest.dpToPx(context, 0.7f));
        textPaint.setColor(Color.rgb(102, 102, 102));
        textPaint.setAntiAlias(true);

        this.arcPaint.setStrokeWidth(strokeWidth);
        this.arcPaint.setStyle(Paint.Style.STROKE);

        textPaint.setTextSize(textSize);
    }

    /**
     * 绘制饼图
     *
     * @methodName drawPie
     */
    private void drawPie(Canvas canvas) {
        int valueIndex = 0;
        float curSweep = 0;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // 椭圆两个定点位置
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // With 10 and 20 days (total 30), slice 0 starts at 0 degrees, the 3 o'clock position, and
        // sweeps 120; slice 1 starts at 120 and gets 360 - 120 = 240. Canvas angles grow
        // clockwise.
        for (int i = 0; i < values.length; i++) {
            arcPaint.setColor(colors[valueIndex]);
            dotPaint.setColor(colors[valueIndex]);
            linePaint.setColor(colors[valueIndex]);
            float value = 0f;
            if (i == values.length - 1) { // 最后一个  为减少绘制误差使用360 - curSweep替换
                value = 360 - curSweep;
            } else {
                value = (float) toAngle(values[i]);
            }

            // Only the arc is lengthened by gap, so neighbouring arcs overlap; the dot and leader
            // use the unextended sweep.
            drawArc(canvas, curSweep, value + gap);
            drawSlice(canvas, curSweep, value, i);
            curSweep = curSweep + value;
            valueIndex++;
        }
        arcPaint.setColor(colors[0]);
    }

    /**
     * 绘制弧形
     *
     * @param startAngle 开始角度
     * @param endAngle   扫过角度
     * @methodName drawArc
     */
    private void drawArc(Canvas canvas, float startAngle, float endAngle) {
        canvas.drawArc(arcBounds, startAngle, endAngle, false, arcPaint);
    }

    /**
     * 绘制切片
     *
     * @param startAngle 开始角度
     * @param endAngle   扫过角度
     * @param index      索引
     * @methodName drawSlice
     */
    private void drawSlice(Canvas canvas, float startAngle, float endAngle, int index) {
        float[] pox = polarPoint(dotOffset, startAngle, endAngle);
        canvas.drawCircle(pox[0], pox[1], dotRadius, dotPaint);
        drawLeader(canvas, pox, startAngle, endAngle, index);
    }

    /**
     * 绘制名称
     *
     * @param name 名称
     * @param y    纵坐标
     * @param type 类型
     * @param flag 标签
     * @methodName drawLabel
     */
    private void drawLabel(Canvas canvas, String name, float y, float type, int flag) {
        float x = 0f;
        // type is the cosine sign from polarPoint: negative puts the text at the left edge,
        // otherwise it is right-aligned to the view width.
        if (type < 0) {
            x = 0f;
        } else {
            float textWidth = textPaint.measureText(name);
            x = viewWidth - textWidth;
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float offset = 0f;
        // A negative flag puts the text's top just below y, otherwise its bottom just above y, so
        // the value sits above the horizontal line and the label below it.
        if (flag < 0) {
            offset = y + Math.abs(fm.top);
        } else {
            offset = y - Math.abs(fm.bottom);
        }
        canvas.drawText(name, x, offset, textPaint);
    }

    /**
     * 绘制导线
     *
     * @param pox        饼图顶端小园原点
     * @param startAngle 开始角度
     * @param endAngle   扫过角度
     * @param index      索引
     * @methodName drawLeader
     */
    private void drawLeader(Canvas canvas, float[] pox, float startAngle, float endAngle, int index) {
        float[] point = polarPoint(lineRadius, startAngle, endAngle);
        // setLinePosition must run before lastX is updated, so its check compares against the
        // previous slice's elbow.
        setLinePosition(point);
        lastX = point[0];
        canvas.drawLine(pox[0], pox[1], point[0], labelY, linePaint);
        // The horizontal segment runs to the left or right edge, depending on which half of the
        // circle the mid-angle falls in.
        int endX = pox[2] < 0 ? 0 : viewWidth;
        canvas.drawLine(point[0], labelY, endX, labelY, linePaint);
        drawLabel(canvas, values[index], labelY, pox[2], 1);
        drawLabel(canvas, labels[index], labelY, pox[2], -1);
    }

    /**
     * 顶部极坐标小点
     *
     * @param offset     点到圆点距离
     * @param startAngle 开始角度
     * @param endAngle   扫过角度
     * @return 返回点坐标数组点0位置为x坐标，点1位置为y坐标
     * @methodName polarPoint
     */
    private float[] polarPoint(float offset, float startAngle, float endAngle) {
        // endAngle is a sweep, so startAngle + endAngle/2 is the mid-angle: start 120 with sweep
        // 240 gives 240 degrees.
        double radian = (startAngle + endAngle / 2) * (Math.PI / 180);
        float r = radius + offset;
        float[] result = new float[3];
        result[0] = (float) (centerX + r * Math.cos(radian));
        result[1] = (float) (centerY + r * Math.sin(radian));
        // cos/|cos| is +1 on the right half and -1 on the left; at 240 degrees cos is -0.5, giving
        // -1.
        result[2] = (float) (Math.cos(radian) / Math.abs(Math.cos(radian))); // 获取余弦值与X轴关系
        return result;
    }

    /**
     * 设置文本纵坐标
     *
     * @param point 极坐标中心
     * @methodName setLinePosition
     */
    private void setLinePosition(float[] point) {
        // The label is adjusted only when an earlier leader exists and the new elbow lies within
        // radius of it, both horizontally and vertically; otherwise the elbow's own y is used.
        if (lastX != 0f && Math.abs(lastX - point[0]) <= radius && Math.abs(labelY - point[1]) <= radius) {
            if (point[0] > viewWidth / 2) {
                // On the right half the elbow's y is kept only if it is at least two text sizes
                // below the previous label; otherwise the label moves three text sizes down.
                if (!(point[1] <= labelY) && !(point[1] - labelY < textSize * 2f)) {
                    labelY = point[1];
                } else {
                    labelY = labelY + textSize * 3f;
                }
            } else {
                // The left half mirrors this: keep the elbow's y if it is at least two text sizes
                // above, otherwise move up three text sizes.
                if (!(point[1] >= labelY) && !(labelY - point[1] < textSize * 2f)) {
                    labelY = point[1];
                } else {
                    labelY = labelY - textSize * 3f;
                }
            }
        } else {
            labelY = point[1];
        }
    }

    /**
     * 设置饼图数据
     *
     * @param present 正常天数
     * @param upgrade 异常天数
     * @methodName setData
     */
    public void setData(String present, String upgrade) {
        values = new String[2];
        values[0] = present + "天";
        values[1] = upgrade + "天";
        // A count that does not parse as an int throws after values has already been replaced;
        // total is the divisor used by toAngle.
        total = Integer.parseInt(present) + Integer.parseInt(upgrade);
        requestLayout(); // 通知重绘
        invalidate();
    }

    /**
     * 控件绘制
     *
     * @methodName onDraw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawPie reads values, so setData must have run before the first draw.
        drawPie(canvas);
    }

    /**
     * 计算控件大小
     *
     * @methodName onMeasure
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes straight from the spec's size whatever its mode; the height ignores its
        // spec.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) (Math.abs(fm.bottom) + Math.abs(fm.top)) + 1;
        // At a density and font scale of 1 this is 110 + 35 + 45 + 2 × textHeight + 1 + 24 pixels.
        viewHeight = radius * 2 + strokeWidth + lineRadius + textHeight * 2 + gap + textSize * 2;
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
