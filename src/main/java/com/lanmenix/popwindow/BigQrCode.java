/*
 * Shows a QR code bitmap in a full-screen PopupWindow over the anchor view's root, with margins
 * around the image taken from a Rect. toggle opens or closes the window, and tapping the image
 * closes it. setAlpha changes the opacity of the whole content.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Keep;

import com.lanmenix.smartandroid_standard.R;

public class BigQrCode implements View.OnClickListener {
    private ImageView qrImageView;
    private PopupWindow popupWindow;
    private View contentView, anchorView;

    public BigQrCode(Context context, View anchorView, Rect rect) {
        contentView = LayoutInflater.from(context).inflate(R.layout.big_qr_code, (ViewGroup) anchorView.getRootView(), false);
        // Fill-parent in both directions, with clipping disabled, lets the popup cover the screen
        // past the usual window bounds.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setClippingEnabled(false);
        qrImageView = contentView.findViewById(R.id.big_qr_code_image);
        qrImageView.setOnClickListener(this);
        this.anchorView = anchorView;
        setImageMargins(rect);
    }

    //关闭二维码窗口
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //测试窗口是否正在显示
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    //刷新二维码位图
    public void setQrBitmap(Bitmap bitmap) {
        qrImageView.setImageBitmap(bitmap);
    }

    //更新二维码边距
    public void setImageMargins(Rect rect) {
        // The cast needs the image's parent in big_qr_code to be a LinearLayout; the Rect's sides
        // map directly to the left, top, right and bottom margins.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) qrImageView.getLayoutParams();
        layoutParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
        qrImageView.setLayoutParams(layoutParams);
    }

    //切换大二维码
    public void toggle() {
        if (!popupWindow.isShowing()) {
            // Shown on the root view's window at 0,0 with no gravity, so it starts at the top-left
            // corner.
            popupWindow.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }

    //点击二维码窗口
    @Override
    public void onClick(View view) {
        if (popupWindow.isShowing()) {
            dismiss();
        }
    }

    //设置透明度
    @Keep
    public void setAlpha(float alpha) {
        contentView.setAlpha(alpha);
    }
}
