/*
 * Fingerprint unlock screen. Authentication starts on create and again on each click. Success
 * finishes the page; cancel and error both clear the login status and go to Login. Back sends the
 * app's exit broadcast instead of just closing this page.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import auth.AuthManager;
import auth.AuthResultListener;
import auth.CancelListener;

/**
 * 指纹验证的页面
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintVerify
        extends BaseActivity
        implements AuthResultListener, CancelListener, View.OnClickListener {

    private AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_verify);
        helper = new AppHelper(this);
        setTitleText(getString(R.string.unlock));
        // This activity is passed as the result listener, so onSucceeded and onError receive the
        // outcome.
        startFingerprintAuth(this);
    }

    @Override
    public void onSucceeded() {
        helper.dismissProgressDialog();
        finish();
    }

    @Override
    public void onAttemptFailed() {
    }

    /**
     * @param authResultListener 指纹认证结果的回调
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startFingerprintAuth(AuthResultListener authResultListener) {
        // Each attempt builds a new AuthManager; registering this as the cancel listener routes
        // cancellation to onCancel.
        AuthManager authManager = new AuthManager(this, authResultListener);
        authManager.setCancelListener(this);
        authManager.authenticate();
    }


    @Override
    public void onCancel() {
        // Cancelling is handled like an error: logout and a return to Login.
        onError();
    }

    /**
     * 认证出错时，清除登录状态并返回登录页面
     */
    @Override
    public void onError() {
        helper.dismissProgressDialog();
        DataAccess.setLoginStatus(false);
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * 按返回键时，退出应用
     */
    @Override
    public void onBackPressed() {
        helper.sendExitBroadcast();
    }

    @Override
    public void onClick(View view) {
        startFingerprintAuth(this);
    }
}
