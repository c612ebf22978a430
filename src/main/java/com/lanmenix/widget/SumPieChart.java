/*
 * Draws a donut chart whose slices are sized by the absolute values given to setData, with a dot,
 * a two-segment leader line and two text labels for each slice. setData stores the arrays, builds
 * minus-free copies in plusValues, and asks for layout and a redraw. onMeasure fixes the height
 * from dp sizes and font metrics, and onDraw calls drawChart. drawChart sums plusValues, then
 * walks the slices clockwise from 0 degrees, drawing each arc and, through drawPoint and drawLine,
 * its label. lineXPosition and lineYPosition carry the previous leader line's position to the next
 * slice so setLinePosition can push crowded labels apart.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import java.math.BigDecimal;

public class SumPieChart extends View {

    /**
     * Multiplying degrees by this gives radians, so 90 becomes about 1.571.
     */
    private static final double DP = Math.PI/180;
    private Paint textPaint, chartPaint, linePaint, circlePaint;

    /**
     * drawChart indexes this by slice number, so it needs at least as many entries as there are
     * slices.
     */
    private int mColors[];
    private String typeNames[];
    private String values[];
    /**
     * Copies of values with every "-" removed; slice sizes come from these, while labels show the
     * original strings.
     */
    private String plusValues[];
    private BigDecimal totalValue;
    private int width, height;
    private RectF rectF;
    private int cx, cy;
    private int chartRadius, chartWidth, circlePadding;
    private int circleRadius;
    private int arcOffset, firstLineLength, textSize;
    private float lineYPosition = 0.0f;
    private float lineXPosition = 0.0f;

    public SumPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        chartRadius = AppHelper.dpToPx(context, 55);
        chartWidth = AppHelper.dpToPx(context, 35);
        circlePadding = AppHelper.dpToPx(context, 30);
        circleRadius = AppHelper.dpToPx(context, 3);
        arcOffset = AppHelper.dpToPx(context, 1);
        firstLineLength = AppHelper.dpToPx(context, 45);
        textSize = AppHelper.spToPx(context, 12);
        rectF = new RectF();
        initPaint(context);
        mColors = getResources().getIntArray(R.array.chart_colors);
    }

    private void drawArc(Canvas canvas, float startAngle, float sweepAngle) {
        canvas.drawArc(rectF, startAngle, sweepAngle, false, chartPaint);
    }

    private void drawChart(Canvas canvas) {
        // Nothing is drawn for null or empty arrays or for more than nine entries.
        if (typeNames == null
                || values == null
                || typeNames.length == 0
                || values.length == 0
                || typeNames.length > 9
                || values.length > 9) {
            return;
        }

        totalValue();
        cx = width / 2;
        cy = height / 2;

        float startAngle = 0;
        float sweepAngle;
        rectF.set(cx - chartRadius, cy - chartRadius, cx + chartRadius, cy + chartRadius);
        for (int i = 0; i < values.length; i++) {
            chartPaint.setColor(mColors[i]);
            circlePaint.setColor(mColors[i]);
            linePaint.setColor(mColors[i]);
            // The last slice takes whatever remains up to 360, so rounding in valueToDegree leaves
            // no gap or overlap; three equal values give 120.00, 120.00 and then 360 - 240 = 120.
            if (i == values.length - 1) {
                sweepAngle = 360.0f - startAngle;
            } else {
                sweepAngle = (float) valueToDegree(plusValues[i]);
            }
            // Each arc is extended by arcOffset degrees so it runs into the start of the next
            // slice and no hairline gap shows between strokes.
            drawArc(canvas, startAngle, sweepAngle + arcOffset);
            drawPoint(canvas, startAngle, sweepAngle, i);
            startAngle += sweepAngle;
        }
        // 用第一种颜色覆盖起点处的接缝
        chartPaint.setColor(mColors[0]);
        // startAngle is now 360, the same point as 0.
        drawArc(canvas, startAngle, arcOffset * 2);
    }

    /**
     * The first segment runs outward along the slice's middle angle, but its end takes
     * lineYPosition from setLinePosition instead of the point's own y. The second segment runs
     * horizontally to the left or right edge. The value is drawn above it and the type name below.
     */
    private void drawLine(Canvas canvas, float position[], float startAngle, float sweepAngle, int i) {
        float point[] = getCoordinate(firstLineLength, startAngle, sweepAngle);
        setLinePosition(point);
        lineXPosition = point[0];
        canvas.drawLine(position[0], position[1], point[0], lineYPosition, linePaint);
        // position[2] is the sign of the cosine, which is negative when the slice's middle lies
        // left of the centre.
        int endX = position[2] < 0 ? 0 : width;
        canvas.drawLine(point[0], lineYPosition, endX, lineYPosition, linePaint);
        drawText(canvas, values[i], lineYPosition, position[2], 1);
        drawText(canvas, typeNames[i], lineYPosition, position[2], -1);
    }

    private void drawPoint(Canvas canvas, float startAngle, float sweepAngle, int i) {
        float position[] = getCoordinate(circlePadding, startAngle, sweepAngle);
        canvas.drawCircle(position[0], position[1], circleRadius, circlePaint);
        drawLine(canvas, position, startAngle, sweepAngle, i);
    }

    /**
     * A negative flag puts the text at x 0; otherwise it is right-aligned against width. A
     * negative symbol hangs the text's top just below y; otherwise its bottom sits just above y.
     */
    private void drawText(Canvas canvas, String type, float y, float flag, int symbol) {
        float x = 0;
        if (!(flag < 0)) {
            float textWidth = textPaint.measureText(type);
            x = width - textWidth;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float absY = symbol < 0 ? y + Math.abs(fontMetrics.top) : y - Math.abs(fontMetrics.bottom);
        canvas.drawText(type, x, absY, textPaint);
    }

    /**
     * Returns the point at radius chartRadius + padding on the slice's bisector. Angles grow
     * clockwise because the y axis points down. For start 90 and sweep 180 the angle is 180,
     * giving (cx - r, cy) with a sign of -1.
     */
    private float[] getCoordinate(float padding, float startAngle, float sweepAngle) {
        double angle = (startAngle + sweepAngle / 2) * DP;
        float r = padding + chartRadius;
        return new float[]{
                (float) (cx + Math.cos(angle) * r),
                (float) (cy + r * Math.sin(angle)),
                (float) (Math.cos(angle) / Math.abs(Math.cos(angle)))
        };
    }

    private void initPaint(Context context) {
        textPaint = new Paint();
        chartPaint = new Paint();
        linePaint = new Paint();
        circlePaint = new Paint();
        chartPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(AppHelper.dpToPx(context, 0.7f));
        textPaint.setColor(Color.rgb(102, 102, 102));
        textPaint.setAntiAlias(true);
        chartPaint.setStrokeWidth(chartWidth);
        chartPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
    }

    /**
     * When the previous line is in the same quadrant and the new point is above it or less than
     * two text sizes below it (right side), the line moves three text sizes down from the previous
     * one. The left side mirrors this upward. Otherwise the line uses the point's own y. A
     * lineXPosition of 0 skips the check.
     */
    private void setLinePosition(float position[]) {
        boolean sameSideX = false; // 上一条线与当前点是否在中心X的同一侧
        boolean sameSideY = false; // 上一条线与当前点是否在中心Y的同一侧
        if ((lineXPosition > cx && position[0] > cx) || (lineXPosition < cx && position[0] < cx)) {
            sameSideX = true;
        }
        if ((lineYPosition > cy && position[1] > cy) || (lineYPosition < cy && position[1] < cy)) {
            sameSideY = true;
        }
        if (lineXPosition != 0 && sameSideX && sameSideY) {
            if (position[0] > width / 2.0f) { // 当前圆点在右侧
                if (position[1] <= lineYPosition || (position[1] - lineYPosition < textSize * 2)) {
                    lineYPosition += textSize * 3;
                    return;
                }
            } else {
                if (position[1] >= lineYPosition || (lineYPosition - position[1] < textSize * 2)) {
                    lineYPosition -= textSize * 3;
                    return;
                }
            }
        }
        lineYPosition = position[1];
    }

    /**
     * Negative inputs count by their magnitude here; new BigDecimal throws NumberFormatException
     * for a string that is not a number.
     */
    private void totalValue() {
        totalValue = new BigDecimal(0);
        for (String value : plusValues) {
            totalValue = totalValue.add(new BigDecimal(value));
        }
    }

    private double valueToDegree(String value) {
        BigDecimal tmp = new BigDecimal(value);
        tmp = tmp.multiply(new BigDecimal(360));
        // Shares are rounded to two decimals, e.g. 25 of a total of 100 gives 25 * 360 / 100 =
        // 90.00 degrees. With a total of zero every slice but the last is 0.
        if (totalValue.signum() == 0) return 0;
        tmp = tmp.divide(totalValue, 2, BigDecimal.ROUND_HALF_UP);
        return tmp.doubleValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The top-to-bottom text span, with 1 px added to cover the fraction lost by the int cast.
        int fontHeight = (int)(Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top)) + 1;
        // The height spec is ignored: the height fits the ring and its stroke, the leader line and
        // two rows of text.
        height = chartRadius * 2 + chartWidth
                + firstLineLength + fontHeight * 2 + arcOffset + textSize * 2;
        setMeasuredDimension(width, height);
    }

    /**
     * values is read in parallel with typeNames. The minus sign is stripped, so "-12.5" sizes its
     * slice as 12.5 but is still labelled "-12.5".
     */
    public void setData(String typeNames[], String values[]) {
        this.typeNames = typeNames;
        this.values = values;
        this.plusValues = new String[values.length];
        for (int i = 0; i < plusValues.length; i++){
            plusValues[i] = this.values[i].replace("-", "");
        }
        requestLayout();
        invalidate();
    }
}
