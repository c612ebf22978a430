/*
 * Shows a fixed message in a dialog that closes only through its confirm button, because back
 * presses and outside touches are disabled in onCreate.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class PermissionAlertDialog extends BaseDialog implements View.OnClickListener {
    private String message;

    /**
     * A confirm click just closes the dialog; nothing is reported back to the caller.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    public PermissionAlertDialog(Context context, String msg) {
        super(context);
        message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_alert);

        TextView confirm = findViewById(R.id.permission_alert_confirm);
        TextView title = findViewById(R.id.permission_alert_msg);

        confirm.setOnClickListener(this);
        // The message is stored by the constructor and applied here, since the views exist only
        // after setContentView.
        title.setText(message);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show () {
        super.show();
    }
}
