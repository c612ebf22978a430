/*
 * Shows a bottom-anchored password keypad inside a BaseDialog that the wrapper creates and shows
 * in its constructor instead of subclassing it. The Keyboard reports key presses through the
 * StepListener methods, which drive the NumberFrame display, and the finished entry through
 * onMessage, which swaps in a progress view and forwards the text to the caller's callback. The
 * back button cancels the dialog and notifies the optional DismissListener.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.Keyboard;
import com.lanmenix.widget.NumberFrame;

import app.pay.DismissListener;
import app.pay.MessageListener;
import app.pay.StepListener;

/**
 * 密码输入框
 */
public class InputPasswordDialog
        implements View.OnClickListener, StepListener, MessageListener {
    private NumberFrame numberFrame;
    private LinearLayout editLayout;
    private LinearLayout progressLayout;

    private MessageListener callback;
    private BaseDialog dialog;
    private DismissListener listener;

    /**
     * constructor
     * @param context  context
     * @param callback 密码输入完成后的回调
     */
    public InputPasswordDialog(Context context, MessageListener callback) {
        this(context, context.getResources().getString(R.string.verify_pwd_prompt), callback);
    }

    /**
     * constructor
     * @param context  context
     * @param title 标题内容
     * @param callback 密码输入完成后的回调
     */
    public InputPasswordDialog(Context context, String title, MessageListener callback) {
        BaseDialog pwdDialog = new BaseDialog(context);
        // The dialog is shown before its window is configured and given content, so layout and
        // views are set through the window rather than in an onCreate override.
        pwdDialog.show();
        Window window = pwdDialog.getWindow();
        if(window == null) return;

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        window.setContentView(R.layout.input_password);

        numberFrame = window.findViewById(R.id.input_password_show);
        Keyboard keyboard = window.findViewById(R.id.input_password_keyboard);
        ImageButton backBtn = window.findViewById(R.id.input_password_cancel);
        editLayout = window.findViewById(R.id.input_password_edit);
        progressLayout = window.findViewById(R.id.input_password_progress);
        TextView tip = window.findViewById(R.id.input_password_title);
        tip.setText(title);

        // This object receives both keyboard events: the completed entry in onMessage, number
        // presses in onBegin and onStep.
        keyboard.setOnPasswordCompleteListener(this);
        keyboard.setOnNumberClickedListener(this);
        backBtn.setOnClickListener(this);

        this.callback = callback;

        window.setWindowAnimations(R.style.bottom_appearance);
        dialog = pwdDialog;
    }

    @Override
    public void onBegin() {
        numberFrame.deleteValue();
    }

    @Override
    public void onStep(int number) {
        // The pressed number is not passed on; numberFrame only gets addValue for each step.
        numberFrame.addValue();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(String message) {
        // INVISIBLE rather than GONE keeps the keypad's space, so the dialog height stays the same
        // while the progress view shows.
        editLayout.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        callback.onMessage(message);
    }

    @Override
    public void onClick(View v) {
        // The DismissListener is called directly here because it is never registered with the
        // dialog itself.
        dialog.cancel();
        if (listener != null) listener.onDismiss();
    }
}
