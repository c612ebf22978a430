/*
 * Base for screens that request runtime permissions. Subclasses supply what happens on success and
 * on refusal, and onRequestPermissionsResult picks between them.
 */
package com.sollator.zqxy.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.util.AppContextInit;

/**
 * 动态权限申请基础Activity
 */
public abstract class PermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppContextInit(this);
    }

    /**
     * Returns true only if no entry is denied. An empty result array, which Android may pass when
     * a request is interrupted, counts as granted.
     */
    private boolean allGranted(@NonNull final int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public abstract void showNoNetworkDialog();

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 276 with every permission granted runs showNoNetworkDialog. Any other
        // code, or any denial, goes to onPermissionsDenied.
        if (requestCode == 276 && allGranted(grantResults)) {
            showNoNetworkDialog();
        } else {
            onPermissionsDenied();
        }
    }

    public abstract void onPermissionsDenied();

}
