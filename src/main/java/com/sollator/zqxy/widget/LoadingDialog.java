package com.sollator.zqxy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.common.core.LayoutResIds;
import app.common.core.StyleResIds;
import app.drawable.ViewIds;

/**
 * All instances share one static dialog, which create replaces.
 */
public class LoadingDialog extends Dialog {
    private Context context = null;
    private static LoadingDialog instance;


    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * setMessage and onBackPressed act on the dialog made by the latest create call, not
     * necessarily the one they are called on, while that dialog is still held.
     */
    public static LoadingDialog create(Context context) {
        instance = new LoadingDialog(context, StyleResIds.CustomProgressDialog);
        instance.setContentView(LayoutResIds.custom_progress_dialog);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    /**
     * A missing message view is skipped. The static dialog, or this one when none is held,
     * is returned either way.
     */
    public LoadingDialog setMessage(String strMessage) {
        LoadingDialog target = instance != null ? instance : this;
        TextView tvMsg = (TextView) target.findViewById(ViewIds.id_tv_loadingmsg);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return target;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (instance == this) {
            instance = null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Back also finishes the screen. The context must be an Activity, or the cast throws
        // ClassCastException.
        super.onBackPressed();
        if (instance != null) {
            instance.dismiss();
        }
        ((Activity) context).finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }
    }
}
