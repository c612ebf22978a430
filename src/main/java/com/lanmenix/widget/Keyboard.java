/*
 * Builds a twelve-key keypad in code: four rows of three keys taken from KEYS, with a gray
 * background that shows through the 1-px margins as grid lines. Taps add digits to, or remove them
 * from, an internal buffer of at most six characters, and each change is reported to the listeners
 * that were set.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pay.MessageListener;
import app.pay.StepListener;

/**
 * Six-digit password keypad. Each digit is reported with onStep and each deletion with onBegin;
 * the sixth digit also hands the whole password to the complete listener.
 */
public class Keyboard extends LinearLayout implements View.OnClickListener {
    private static final int PASSWORD_LENGTH = 6;
    // 按键排列：-1 为空位，-2 为删除
    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, -2};

    /**
     * The digits typed so far; nothing in this class clears it, so a full buffer takes no more
     * digits until keys are deleted.
     */
    private final StringBuilder password = new StringBuilder();
    private StepListener numberListener;
    private MessageListener completeListener;

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFDDDDDD);
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54,
                getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Starts a new row every three keys, which gives four rows for the twelve entries.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, keyHeight));
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            key.setTextColor(Color.BLACK);
            if (KEYS[i] >= 0) {
                key.setText(String.valueOf(KEYS[i]));
            } else if (KEYS[i] == -2) {
                key.setText("←");
            }
            // The blank slot gets no background, tag or click listener, so it shows the gray and
            // ignores taps.
            if (KEYS[i] != -1) {
                key.setBackgroundColor(Color.WHITE);
                key.setTag(KEYS[i]);
                key.setOnClickListener(this);
            }
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // Each key has a 1-px top margin and a 1-px right margin, except the last column; e.g.
            // i = 5 is the third key of row 1 and has no right margin.
            params.setMargins(0, 1, i % 3 == 2 ? 0 : 1, 0);
            row.addView(key, params);
        }
    }

    public void setOnNumberClickedListener(StepListener listener) {
        numberListener = listener;
    }

    public void setOnPasswordCompleteListener(MessageListener listener) {
        completeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the value from KEYS, and only keys that have a click listener carry a tag.
        int key = (Integer) v.getTag();
        if (key == -2) {
            // 删除一位
            if (password.length() == 0) return;
            password.deleteCharAt(password.length() - 1);
            if (numberListener != null) numberListener.onBegin();
        } else if (password.length() < PASSWORD_LENGTH) {
            password.append(key);
            if (numberListener != null) numberListener.onStep(key);
            // 输满六位即完成
            if (password.length() == PASSWORD_LENGTH && completeListener != null) {
                completeListener.onMessage(password.toString());
            }
        }
    }
}
