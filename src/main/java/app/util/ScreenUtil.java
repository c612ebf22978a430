/*
 * Tints the window's status bar with the given colour darkened toward black by alpha, where 0
 * keeps the colour and 255 gives black.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

/** 状态栏颜色. */
public class ScreenUtil {
    /** 把状态栏设为 color, alpha (0..255) 为叠加的黑色的透明度. */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        // With alpha 51, a is 0.8, so a red channel of 200 becomes 160; the input colour's own
        // alpha is dropped and the result is opaque.
        float a = 1 - alpha / 255f;
        int shaded = Color.argb(255, (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(shaded);
    }
}
