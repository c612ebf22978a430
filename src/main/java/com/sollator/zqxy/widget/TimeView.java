/*
 * A countdown drawn as minutes and seconds. setTime and the tick Runnable share seconds and the
 * main-thread Handler. Each tick decrements, redraws and posts itself again until zero. setTime
 * and reset first remove any pending tick, so two countdowns never run at once.
 */
package com.sollator.zqxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/** 倒计时: setTime(秒) 开始, 每秒减一, 显示 "mm:ss"; reset 停止并清零. */
public class TimeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (seconds > 0) {
                seconds--;
                invalidate();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTime(int seconds) {
        handler.removeCallbacks(tick);
        // Negative input is clamped to 0; a tick is still posted, but it stops at once.
        this.seconds = Math.max(0, seconds);
        invalidate();
        handler.postDelayed(tick, 1000);
    }

    public void reset() {
        handler.removeCallbacks(tick);
        seconds = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 125 seconds gives 125/60 = 2 and 125%60 = 5, drawn as "02:05".
        String text = String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
        // Subtracting ascent (which is negative) and descent places the baseline so the text is
        // centred vertically.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
