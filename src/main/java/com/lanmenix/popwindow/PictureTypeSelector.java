/*
 * A dialog anchored to the bottom of the screen that lets the user pick the camera or the album as
 * a picture source, and reports the choice as 1 or 2 to a PictureSelectTypeListener. In onCreate
 * the dialog registers itself as its own show, cancel and dismiss listener. onShow sets
 * isNeedReset, and a tap on either option clears it before dismissing. A cancel or dismiss that
 * finds the flag still set calls the separate dismiss listener, so that listener hears only about
 * closings that came without a choice.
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

import com.lanmenix.interfaces.OnPictureSelectorDismissListener;
import com.lanmenix.interfaces.PictureSelectTypeListener;
import com.lanmenix.scp50.R;

public class PictureTypeSelector extends BaseDialog implements View.OnClickListener,
        DialogInterface.OnShowListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private PictureSelectTypeListener listener;
    private OnPictureSelectorDismissListener onPictureSelectorDismissListener;
    /**
     * Set from show until a choice is made or the dismiss listener has been told. A cancel is
     * followed by a dismiss, so clearing the flag in whichever runs first stops the dismiss
     * listener from being called twice.
     */
    private boolean isNeedReset;

    public PictureTypeSelector(Context context, PictureSelectTypeListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setOnPictureSelectorDismissListener(OnPictureSelectorDismissListener onPictureSelectorDismissListener) {
        this.onPictureSelectorDismissListener = onPictureSelectorDismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window the method returns here, so the layout is not set and none of the three
        // dialog listeners below is registered.
        if(window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.bottom_appearence);

        window.setContentView(R.layout.picture_take_type);
        TextView fromCamera = window.findViewById(R.id.picture_take_picker_camera);
        TextView fromAlbum = window.findViewById(R.id.picture_take_picker_choose);
        fromCamera.setOnClickListener(this);
        fromAlbum.setOnClickListener(this);

        // Any listener set later through these Dialog setters replaces this instance, and the
        // isNeedReset handling stops.
        this.setOnCancelListener(this);
        this.setOnDismissListener(this);
        this.setOnShowListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cleared before dismiss() so the onDismiss that follows does not report this as a closing
        // without a choice.
        isNeedReset = false;
        dismiss();
        if(listener == null) {
            return;
        }
        // 1 = camera, 2 = album
        if(v.getId() == R.id.picture_take_picker_camera) {
            listener.onTypeChosen(1);
        } else if(v.getId() == R.id.picture_take_picker_choose) {
            listener.onTypeChosen(2);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(isNeedReset) {
            if (onPictureSelectorDismissListener != null) {
                onPictureSelectorDismissListener.onPictureSelectorDismiss();
                isNeedReset = false;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(isNeedReset) {
            if (onPictureSelectorDismissListener != null) {
                onPictureSelectorDismissListener.onPictureSelectorDismiss();
                isNeedReset = false;
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Set on every show, so a reused instance reports each closing that comes without a
        // choice.
        isNeedReset = true;
    }
}
