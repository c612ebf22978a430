/*
 * Shows the deposit records screen: onCreate sets its layout and a fixed title, with no other
 * logic.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;

import app.drawable.LayoutRes;

/**
 * 押金记录界面
 */
public class DepositRecordingActivity extends BaseActivity {

    private void initTitle() {
        initTitleBar("押金记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_deposit_recording);

        initTitle();
    }
}
