/*
 * Shows the message given to the constructor in a dialog whose confirm button is the only way to
 * close it. The text is applied in onCreate.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.scp50.R;

/**
 * 权限请求提示
 */


public class PermissionAlert extends BaseDialog implements View.OnClickListener {
    private String message;

    public PermissionAlert(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_alert);
        TextView confirm = (TextView) findViewById(R.id.permission_alert_confirm);
        TextView messageTV = (TextView) findViewById(R.id.permission_alert_msg);
        confirm.setOnClickListener(this);
        messageTV.setText(message);
        // Outside touches and the back key are ignored, so the user must tap confirm.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
