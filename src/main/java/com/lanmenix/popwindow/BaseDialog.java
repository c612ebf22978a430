/*
 * Sets up a dialog window with no title and a transparent background in the constructor, before
 * any subclass adds its content.
 */
package com.lanmenix.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 弹窗基类：无标题、透明背景，外观和宽度由子类的布局与窗口参数决定
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // Android only accepts a window feature request before content is added. Calling it here
        // runs it ahead of any setContentView made by a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // 去掉系统弹窗背景及其内边距，MATCH_PARENT 才能铺满屏宽
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
