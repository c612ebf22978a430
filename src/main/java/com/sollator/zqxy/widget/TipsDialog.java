/*
 * A plain dialog built in code: a white vertical panel holding a title, a message and a row with a
 * negative and a positive button. Callers set text and listeners, then show it. A button appears
 * only if its text was set since construction or since the last dismiss, because dismiss hides
 * both buttons again. create and getInstance each build a new dialog.
 */
package com.sollator.zqxy.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框: 标题, 内容和两个按钮. 各页面共用一个实例, 每次显示前重新设置; 按钮只有在上次显示之后设置了文字才出现.
 */
public class TipsDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private AnimType animType;
    private int type;

    public TipsDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels (32 at density 2), used for the panel padding and the gap around the
        // message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background leaves the white panel as the only visible surface.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Buttons start hidden, so a button whose text is never set never shows.
        clearButtons();
    }

    public static TipsDialog create(Context context) {
        return new TipsDialog(context);
    }

    public static TipsDialog getInstance(Context context) {
        return new TipsDialog(context);
    }

    /** 扫描页在建立前调用; 对话框按页面创建, 无需准备. */
    public static void init(Activity activity) {
    }

    private void clearButtons() {
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setAnimType(AnimType animType) {
        this.animType = animType;
        // Only Fadein maps to the platform dialog animation; null leaves the window animation as
        // it was.
        if (getWindow() != null && animType == AnimType.Fadein) {
            getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
        // Setting the text is what makes the button visible; setting only a listener does not.
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Hiding the buttons after dismiss means the next show displays only the buttons set again
        // for it.
        super.dismiss();
        clearButtons();
    }
}
