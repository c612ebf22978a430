/*
 * Common base for the app's screens: each subclass gets a secure window with a white status bar, a
 * context wrapped by LocaleWrapper and a title bar whose back button calls onBackPressed. It also
 * keeps a single password dialog field shared by the three show methods and dismissPopup, so
 * subclasses open and close that dialog only through these methods.
 */
package com.lanmenix.scp50;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.lanmenix.popwindow.InputPasswordDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.LocaleWrapper;

import auth.AuthManager;
import auth.AuthResultListener;
import app.pay.DismissListener;
import app.pay.MessageListener;

/**
 * Activity的公共父类.
 */

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {
    /* 声明弹窗对象 */
    private InputPasswordDialog popup;

    /**
     * 为活动窗口设置适当的样式.
     */
    private void applyWindowStyle() {
        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and display on non-secure screens for every subclass.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        int apiLevel = Build.VERSION.SDK_INT;
        // The status bar colour needs API 21; the light status bar flag, which draws dark icons on
        // the white bar, needs API 23.
        if (apiLevel >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFFFFFFFF);
            if (apiLevel >= 23) {
                View decorView = window.getDecorView();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * 关掉输入密码的弹窗.
     */
    public void dismissPopup() {
        // Does nothing when no dialog exists or it is already hidden.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * 隐藏键盘.
     */
    public void hideKeyboard() {
        InputMethodManager imgr = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (imgr == null) {
            return;
        }
        // The decor view's window token hides the keyboard no matter which view has focus.
        View view = getWindow().getDecorView();
        IBinder token = view.getWindowToken();
        int flag = 0;
        imgr.hideSoftInputFromWindow(token, flag);
    }

    /**
     * 显示Activity自己的Title，并设定标题Title.
     *
     * @param title 设定的标题Title
     */
    public void setTitleText(String title) {
        // Needs a layout containing title_back and title_text, so it must run after
        // setContentView.
        final ImageButton backButton = (ImageButton) findViewById(R.id.title_back);
        final TextView titleText = (TextView) findViewById(R.id.title_text);
        backButton.setOnClickListener(new TitleBackClickListener());
        titleText.setText(title);
    }

    /**
     * 弹出生物识别对话框.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startFingerprintAuth(AuthResultListener listener) {
        AuthManager manager = new AuthManager(this, listener);
        manager.authenticate();
    }

    /**
     * 显示确认的输入密码弹窗.
     *
     * @param listener 确认的输入密码监听器
     */
    public void showConfirmPopup(MessageListener listener) {
        // While any dialog from these show methods is visible the call is ignored and the listener
        // is not replaced.
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = new InputPasswordDialog(this, listener);
    }

    /**
     * 显示带结束监听器的输入密码弹窗.
     *
     * @param listener 消息监听器
     * @param finishListener 消息结束监听器
     */
    public void showPopupWithListener(MessageListener listener, DismissListener finishListener) {
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = new InputPasswordDialog(this, listener);
        popup.setListener(finishListener);
    }

    /**
     * 显示带标题的输入密码弹窗.
     *
     * @param title    标题
     * @param listener 消息处理器
     */
    public void showPopupWithTitle(String title, MessageListener listener) {
        if (popup != null && popup.isShowing()) {
            return;
        }
        popup = new InputPasswordDialog(this, title, listener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass resolves its resources through the context LocaleWrapper returns.
        super.attachBaseContext(LocaleWrapper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before subclasses call setContentView.
        applyWindowStyle(); // 设置窗口样式
    }

    /**
     * 该类是Activity用于返回键标头的点击事件监听内部类.
     */
    private class TitleBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View titleBackButton) {
            onBackPressed();
        }
    }
}
