/*
 * Shows the charging screen; its one button returns RESULT_OK to the caller and closes the screen.
 */
package com.sollator.zqxy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.drawable.ViewIds;
import app.drawable.LayoutRes;

public class ElectricityActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_electricity);
		initTitleBar("充电");
		
		findViewById(ViewIds.button3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=getIntent();
				// Reuses the launching intent, with a "ceshi" extra added, as the result data.
				intent.putExtra("ceshi", "nihap");
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}

}
