/*
 * Bottom sheet offering two ways to get a picture: tapping the camera or gallery entry closes the
 * sheet and reports 1 or 2 to the CountListener. pickerShowing becomes true when the sheet appears
 * and is cleared by a choice, so when the sheet closes without a choice the cancel or dismiss
 * callback calls the RefreshListener. The dialog registers itself for these callbacks in onCreate.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import app.pay.CountListener;
import app.pay.RefreshListener;

/**
 * 拍照/图片选择器
 */
public class PictureTypePickerDialog
        extends BaseDialog
        implements View.OnClickListener, DialogInterface.OnShowListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private CountListener callback;
    private RefreshListener listener;
    /**
     * True from onShow until a choice is made or a close callback has refreshed, which limits the
     * refresh to one call per showing.
     */
    private boolean pickerShowing;

    /**
     * constructor
     *
     * @param context  context
     * @param callback 回调函数
     */
    public PictureTypePickerDialog(Context context, CountListener callback) {
        super(context);
        this.callback = callback;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (pickerShowing && listener != null) {
            listener.onRefresh();
            pickerShowing = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Cleared before dismiss so the resulting onDismiss does not call the RefreshListener
        // after a real choice.
        pickerShowing = false;
        dismiss();
        if (callback == null) return;
        // The camera entry gives onNumberChanged(1) and the gallery entry gives 2; any other view
        // only closes the sheet.
        if (v.getId() == R.id.picture_take_picker_camera) {
            callback.onNumberChanged(1);
        } else if (v.getId() == R.id.picture_take_picker_choose) {
            callback.onNumberChanged(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        window.setWindowAnimations(R.style.bottom_appearance);
        window.setContentView(R.layout.picture_take_type);

        TextView takeCamera = window.findViewById(R.id.picture_take_picker_camera);
        TextView chooseGallery = window.findViewById(R.id.picture_take_picker_choose);
        takeCamera.setOnClickListener(this);
        chooseGallery.setOnClickListener(this);

        // A cancel is followed by a dismiss, and resetting the flag in whichever callback runs
        // first stops a second refresh.
        setOnCancelListener(this);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (pickerShowing && listener != null) {
            listener.onRefresh();
            pickerShowing = false;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        pickerShowing = true;
    }
}
