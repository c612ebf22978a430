/*
 * Nine-dot gesture pad. Touch events collect dot indexes into points, and onDraw paints the
 * connecting lines and the selected dots from that list. When the finger lifts, finishGesture
 * turns the points into a digit string and checks it against validationStatus, firstPwd and
 * originalPwd. It may move the state from 1001 to 1002, and it reports one result code to the
 * listener. The host sets the status and the stored password before the user draws.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。状态：1001 设置（第一次输入），1002 设置（再次输入确认），1003 校验。
 * 结果码：1002 第一次输入完成，1008 两次一致（data 为新密码），1007 两次不一致，
 * 1004 校验成功，1005 校验失败，1006 连接点数不足。
 * 密码为所连圆点序号（0-8，按行排列）依次组成的字符串。
 */
public class GesturePwdView extends View {
    private static final int MIN_POINTS = 4;

    /**
     * One Paint serves every shape; onDraw switches its colour and style between shapes and ends
     * by setting FILL again.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot indexes in the order they were touched; a dot appears at most once, because hits on dots
     * already in the list are ignored.
     */
    private final List<Integer> points = new ArrayList<>();
    private OnGestureFinishListener listener;
    private String originalPwd;
    private String firstPwd;
    private int validationStatus;
    private float touchX, touchY;

    public GesturePwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOriginalPwd(String pwd) {
        originalPwd = pwd;
    }

    public int getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(int status) {
        validationStatus = status;
    }

    /**
     * Clears the first entry and the drawn points, but validationStatus keeps its value.
     */
    public void reset() {
        firstPwd = null;
        points.clear();
        invalidate();
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    // 九宫格每格边长，圆点居中排列
    private float cellSize() {
        // The grid is a square based on the shorter side, e.g. 100 px per cell in a 300 x 450
        // view.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Centres the square grid horizontally; in a 300-wide view with 100-px cells, index 5
        // (column 2) gives 0 + 100 * 2.5 = 250.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        // In a 450-high view the grid starts (450 - 300) / 2 = 75 px down, so index 5 (row 1)
        // gives 75 + 100 * 1.5 = 225.
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale with the cell: 100-px cells give a 25-px dot radius and a line width of
        // about 4.2 px.
        float radius = cellSize() / 4;
        paint.setStrokeWidth(radius / 6);
        paint.setColor(0xFF1E88E5);
        // 连线
        for (int i = 1; i < points.size(); i++) {
            canvas.drawLine(centerX(points.get(i - 1)), centerY(points.get(i - 1)),
                    centerX(points.get(i)), centerY(points.get(i)), paint);
        }
        if (!points.isEmpty()) {
            int last = points.get(points.size() - 1);
            // A rubber-band line from the last dot to the finger; after ACTION_UP the list is
            // empty, so none is drawn.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        // 圆点：选中的画实心点
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 9; i++) {
            boolean selected = points.contains(i);
            paint.setColor(selected ? 0xFF1E88E5 : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through into ACTION_MOVE, so the dot under the first touch is taken as
                // well.
                points.clear();
                // 落在圆点上的手指加入该点
            case MotionEvent.ACTION_MOVE:
                // A dot is hit when the touch lies inside a square reaching a third of a cell from
                // its centre on each axis, e.g. within 33 px for 100-px cells.
                float hit = cellSize() / 3;
                for (int i = 0; i < 9; i++) {
                    if (!points.contains(i) && Math.abs(touchX - centerX(i)) < hit
                            && Math.abs(touchY - centerY(i)) < hit) {
                        points.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift that touched no dot produces no result and no callback.
                if (!points.isEmpty()) {
                    finishGesture();
                }
                // Cleared only after finishGesture has read the points, and the listener got its
                // own copy.
                points.clear();
                break;
        }
        invalidate();
        return true;
    }

    private void finishGesture() {
        StringBuilder builder = new StringBuilder();
        for (int point : points) {
            builder.append(point);
        }
        String pwd = builder.toString();
        int result;
        // Too few dots gives 1006 in every state, and nothing is stored or changed.
        if (points.size() < MIN_POINTS) {
            result = 1006;
        } else if (validationStatus == 1001) {
            firstPwd = pwd;
            // The next gesture is then compared against this first entry.
            validationStatus = 1002;
            result = 1002;
        } else if (validationStatus == 1002) {
            // The state stays 1002 after either result, so a failed confirmation can be drawn
            // again against the same first entry.
            result = pwd.equals(firstPwd) ? 1008 : 1007;
        } else {
            // Every other status value, including the default 0, is treated as checking against
            // originalPwd.
            result = pwd.equals(originalPwd) ? 1004 : 1005;
        }
        if (listener != null) {
            // Passes a copy because onTouchEvent clears points right after this call.
            listener.OnGestureFinish(result, pwd, new ArrayList<>(points));
        }
    }

    public interface OnGestureFinishListener {
        void OnGestureFinish(int resultCode, String data, List<Integer> points);
    }
}
