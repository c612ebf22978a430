/*
 * Confirm/cancel alert with an optional title, message and confirm label, and a cancel button that
 * can be hidden. It closes only through its buttons. The cancel button calls the listener given to
 * setOnCancelListener and any other button calls the OnConfirmListener; both then dismiss.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class CommonAlertDialog extends BaseDialog implements View.OnClickListener {
    private OnConfirmListener actionListener;
    private String message, confirmText, title;
    private boolean hideCancel = false;
    /**
     * Kept here rather than passed to Dialog, so it runs only from the cancel button, not from
     * cancel().
     */
    private DialogInterface.OnCancelListener cancelListener;

    public CommonAlertDialog(Context context, String title, String message) {
        super(context);
        this.message = message;
        this.title = title;
    }

    public CommonAlertDialog(Context context, String title, String message, String buttonText) {
        this(context, title, message);
        confirmText = buttonText;
    }

    //隐藏取消按钮
    public CommonAlertDialog(Context context, String title, String message, boolean hideCancel) {
        this(context, title, message);
        this.hideCancel = hideCancel;
    }

    //设置当点击确定时的动作
    public void setActionListener(OnConfirmListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Any view other than the cancel button counts as confirm.
        if (view.getId() == R.id.common_alert_dialog_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        } else {
            if (actionListener != null) {
                actionListener.onConfirm();
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.common_alert_dialog);
        TextView cancelButton = (TextView) findViewById(R.id.common_alert_dialog_cancel);
        TextView confirmButton = (TextView) findViewById(R.id.common_alert_dialog_confirm);
        TextView messageTextView = (TextView) findViewById(R.id.common_alert_dialog_msg);
        TextView titleTextView = (TextView) findViewById(R.id.common_alert_dialog_title);
        titleTextView.setText(title);
        messageTextView.setText(message);
        // A null or empty title or message hides its view, e.g. a "" title shows only the message.
        if (title == null || title.equals("")) {
            titleTextView.setVisibility(View.GONE);
        }
        if (message == null || message.equals("")) {
            messageTextView.setVisibility(View.GONE);
        }
        // Without custom text, the confirm button keeps its label from the layout.
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        // Back presses and outside taps are disabled, so the user has to choose a button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Super is not called, so Dialog's own cancel handling never receives this listener.
        cancelListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnConfirmListener {
        //点击确定按钮是的动作
        void onConfirm();
    }
}
