/*
 * Shows a static screen from its layout and only sets the title bar text.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;

import app.drawable.LayoutRes;

public class DryerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_dryer);
		showNoNetworkDialog();
	}

	private void showNoNetworkDialog() {
		initTitleBar("吹风机");
	}

}
