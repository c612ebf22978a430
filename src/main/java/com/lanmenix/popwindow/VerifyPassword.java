/*
 * A password entry dialog anchored to the bottom of the screen, wrapped around a BaseDialog that
 * the constructor creates and shows at once. Keys from the Keyboard widget add or remove a mark in
 * the NumberFrame display. When the keyboard reports a full password, the entry area is hidden, a
 * progress area is shown, and the password goes to the caller's OnPasswordCompleteListener. The
 * cancel button cancels the dialog and then notifies an optional closed listener; after that,
 * callers use dismiss() and isShowing() on the wrapped dialog.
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

import com.lanmenix.interfaces.OnKeyClickedListener;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnPasswordDialogClosedListener;
import com.lanmenix.interfaces.OnPasswordKeyListener;
import com.lanmenix.scp50.R;
import com.lanmenix.widget.Keyboard;
import com.lanmenix.widget.NumberFrame;

import app.pay.StepListener;

public class VerifyPassword implements View.OnClickListener, OnKeyClickedListener,
        OnPasswordKeyListener, OnPasswordCompleteListener {

    private TextView titleTV;
    private NumberFrame passwordArea;
    private LinearLayout inputArea;
    private LinearLayout progress;

    private OnPasswordDialogClosedListener closedListener;
    private OnPasswordCompleteListener listener;
    private BaseDialog dialog;

    /**
     * Private so that the title comes from the public constructor. The dialog is shown first and
     * then given its width, gravity, layout and key handlers.
     */
    private VerifyPassword(Context context, String title, OnPasswordCompleteListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.show();
        Window window = dialog.getWindow();
        if(window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setContentView(R.layout.input_password);
        passwordArea = window.findViewById(R.id.input_password_show);
        Keyboard keyboard = window.findViewById(R.id.input_password_keyboard);
        ImageButton cancelButton = window.findViewById(R.id.input_password_cancel);
        inputArea = window.findViewById(R.id.input_password_edit);
        progress = window.findViewById(R.id.input_password_progress);
        titleTV = window.findViewById(R.id.input_password_title);
        titleTV.setText(title);
        keyboard.setOnPasswordCompleteListener(this::onPasswordComplete);
        // The keyboard reports keys through a StepListener: onStep carries a pressed digit, and
        // onBegin is routed to delete.
        keyboard.setOnNumberClickedListener(new StepListener() {
            public void onStep(int number) { onNumberClicked(number); }
            public void onBegin() { onDelete(); }
        });
        cancelButton.setOnClickListener(this);
        this.listener = listener;
        window.setWindowAnimations(R.style.bottom_appearence);
        this.dialog = dialog;
    }

    public VerifyPassword(Context context, OnPasswordCompleteListener listener) {
        // Uses the verify prompt string resource as the title; setTitle can replace it later.
        this(context, context.getResources().getString(R.string.verify_pwd_prompt), listener);
    }

    public void setOnCancelListener(OnPasswordDialogClosedListener listener) {
        this.closedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel rather than dismiss, followed by the closed listener, so the caller learns the
        // entry was abandoned.
        dialog.cancel();
        if(closedListener != null) {
            closedListener.onPasswordDialogClosed();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onNumberClicked(int number) {
        // The digit is ignored because the frame only counts entries; the password string itself
        // arrives from the keyboard in onPasswordComplete.
        passwordArea.addValue();
    }

    @Override
    public void onDelete() {
        passwordArea.deleteValue();
    }

    @Override
    public void onPasswordComplete(String password) {
        // INVISIBLE keeps the entry area's space, so the layout does not shift while the progress
        // area is shown.
        inputArea.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        listener.onPasswordComplete(password);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }
}
