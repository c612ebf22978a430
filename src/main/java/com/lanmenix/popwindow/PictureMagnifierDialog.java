/*
 * Shows a bitmap full screen from its own copy, closes when the image is tapped, and recycles the
 * copy in its cancel and dismiss callbacks. onCreate sets the fullscreen flag, layout and
 * animation, and keeps the window so dismiss can clear that flag again.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanmenix.smartandroid_standard.R;

public class PictureMagnifierDialog extends BaseDialog implements View.OnClickListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public PictureMagnifierDialog(Context context, Bitmap bitmap) {
        super(context);
        setOnCancelListener(this);

        // The copy is immutable and separate from the caller's bitmap, so recycling it later
        // leaves the caller's bitmap usable.
        this.bitmap = bitmap.copy(bitmap.getConfig(), false);
    }

    private Bitmap bitmap;
    private Window window;

    @Override
    public void dismiss() {
        // Clears the fullscreen flag added in onCreate before the dialog closes.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.dismiss();
    }

    /**
     * The isRecycled check makes recycling safe to reach from both cancel and dismiss without
     * recycling twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // 销毁原图
        if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        window = getWindow();
        if (window == null) return;

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_magnifier);
        ImageView photo = findViewById(R.id.picture_magnifier_photo);

        // 显示原图并放大显示
        photo.setImageBitmap(bitmap);
        photo.setOnClickListener(this);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.setWindowAnimations(R.style.magnifier_appearance);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 销毁原图
        if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    @Override
    public void show () {
        super.show();
    }
}
