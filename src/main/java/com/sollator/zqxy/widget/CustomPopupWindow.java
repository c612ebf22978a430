/*
 * Builds an Android PopupWindow from settings gathered by the nested PopupBuilder, and shows it
 * below an anchor view. The builder writes straight into a private CustomPopupWindow's fields.
 * create() then runs createPopupWindow, which picks the content view, constructs the window,
 * applies the settings and stores it. show and dismiss act on that stored window and do nothing
 * before create() has run. A value of -1 in animationStyle, inputMethodMode or softInputMode means
 * unset, and the matching platform call is skipped.
 */
package com.sollator.zqxy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopupWindow {
    private PopupWindow popupWindow;
    private Context context;
    private boolean focusable = true;// 是否获取焦点，默认为ture
    private boolean outsideTouchable = true;// 是否PopupWindow 以外触摸dissmiss
    private View contentView;// Content View
    /**
     * Used only when no content view was given; setContentView resets it to -1.
     */
    private int layoutResId = -1; // contentView的布局文件
    /**
     * A zero in either width or height makes the window wrap its content, and both fields are then
     * replaced by the measured size.
     */
    private int width;// Popup Window 宽度
    private int height;// Popup Window 高度
    private int animationStyle = -1; // 动画效果
    private boolean clippingEnabled = true; // 是否裁剪到屏幕区域内
    private boolean ignoreCheekPress = false; // 是否忽略脸颊触碰事件

    private int inputMethodMode = -1; // 设置输入法显示模式
    private int softInputMode = -1; // 设置输入框弹出模式

    private boolean touchable = true;
    private PopupWindow.OnDismissListener dismissListener;// PopupWindow 关闭时的监听
    private View.OnTouchListener touchListener;// PopupWindow
    // Touch的监听


    private CustomPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * Clipping and touchable are always applied; the other settings are applied only when they are
     * set (not -1, true, or non-null).
     */
    private void applyOptions(PopupWindow popupWindow) {

        // 设置内容是否允许超出window
        popupWindow.setClippingEnabled(clippingEnabled);

        // 设置是否忽略脸颊触碰事件
        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }

        // 设置输入法显示模式
        if (inputMethodMode != -1) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }

        // 设置输入框弹出模式
        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }

        // 设置dismiss监听
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }

        // 设置Touch监听
        if (touchListener != null) {
            popupWindow.setTouchInterceptor(touchListener);
        }

        // 设置是否消耗touch事件
        popupWindow.setTouchable(touchable);
    }

    // 创建PopupWindow
    private PopupWindow createPopupWindow() {
        // A view passed to setContentView takes precedence over layoutResId; the layout is
        // inflated with no parent view.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutResId,
                    null);
        }

        // 创建PopupWindow
        popupWindow = (width != 0 && height != 0) ? new PopupWindow(
                contentView, width, height) : new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置动画
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }

        // 设置popupWindow的属性
        applyOptions(popupWindow);

        // 设置焦点
        popupWindow.setFocusable(focusable);

        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // 设置touch外
        popupWindow.setOutsideTouchable(outsideTouchable);

        // 设置大小
        if (width == 0 || height == 0) {
            // Reached when either dimension is 0. For example, setSize(300, 0) gives a
            // wrap-content window and both fields are overwritten with the measured content size,
            // so the 300 is dropped.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            // 如果外面没有设置宽高的情况下,计算宽高并赋值
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        popupWindow.update();

        return popupWindow;
    }

    /**
     * 显示popupWindow
     *
     * @param anchor
     * @return
     */
    public CustomPopupWindow show(View anchor) {

        // From API 24 (N) on, the height is set to the screen height minus the bottom of the
        // anchor's visible rect. For example, a 1920 px screen with the anchor ending at 400 gives
        // 1520, so the drop-down fills the rest of the screen.
        if (popupWindow != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect visibleFrame = new Rect();
                anchor.getGlobalVisibleRect(visibleFrame);
                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                popupWindow.setHeight(height);
            }
            popupWindow.showAsDropDown(anchor);
        }

        return this;
    }

    /**
     * 关闭popupWindow
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Each builder owns one CustomPopupWindow and returns itself for chaining. create() must come
     * last, since fields changed after it are not applied to the built window.
     */
    public static class PopupBuilder {
        private CustomPopupWindow popup;

        public PopupBuilder(Context context) {
            popup = new CustomPopupWindow(context);
        }

        public PopupBuilder setSoftInputMode(int softInputMode) {
            popup.softInputMode = softInputMode;
            return this;
        }


        /**
         * Give both values as non-zero to fix the size; a zero in either means wrap content.
         */
        public PopupBuilder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        public PopupBuilder setContentView(View contentView) {
            popup.contentView = contentView;
            popup.layoutResId = -1;
            return this;
        }

        /**
         * Builds the window without showing it; show(anchor) displays it.
         */
        public CustomPopupWindow create() {
            // 构建PopupWindow
            popup.createPopupWindow();

            return popup;
        }
    }

}
