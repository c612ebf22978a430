/*
 * Displays a private copy of a bitmap in a centred, full-screen dialog with its own window
 * animation, and closes when the picture is tapped. The copy is made in the constructor, shown in
 * onCreate and recycled on cancel or dismiss. Dismiss also clears the full-screen flag that
 * onCreate set.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanmenix.scp50.R;

/**
 * 图片放大
 */


public class PictureMagnifier extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private Bitmap bitmap;
    /**
     * Set in onCreate and used again in dismiss to clear the full-screen flag.
     */
    private Window window;

    public PictureMagnifier(Context context, Bitmap bitmap) {
        super(context);
        setOnCancelListener(this);
        // Copying keeps the caller's bitmap usable after this copy is recycled.
        this.bitmap = bitmap.copy(bitmap.getConfig(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_magnifier);
        ImageView picture = (ImageView) findViewById(R.id.picture_magnifier_photo);
        picture.setImageBitmap(bitmap);
        picture.setOnClickListener(this);
        /*
         * 获取对话框的窗口对象及参数对象以修改对话框的布局设置
         */
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.magnifier_appearance);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog also dismisses it, so both callbacks may run; the isRecycled check
        // prevents a second recycle.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The flag is cleared before closing so the window leaves full-screen mode.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.dismiss();
    }
}
