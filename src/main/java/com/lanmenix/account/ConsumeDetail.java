/*
 * Shows the details of one transaction without fetching anything. onCreate sets the layout and
 * title through a ServerRequest helper, then showDetails copies seven string extras from the
 * launching Intent into the matching TextViews. The text shown is whatever the caller put into the
 * Intent, unchanged.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

public class ConsumeDetail extends Activity {
	/**
	 * Each extra key must match what the launching activity used; a key that was never put yields
	 * null from getStringExtra.
	 */
	private void showDetails() {
		Intent intent = getIntent();
		TextView moneyText = (TextView) findViewById(R.id.consume_detail_money);
		TextView walletText = (TextView) findViewById(R.id.consume_detail_wallet_name);
		TextView typeText = (TextView) findViewById(R.id.consume_detail_type);
		TextView timeText = (TextView) findViewById(R.id.consume_detail_time);
		TextView balanceText = (TextView) findViewById(R.id.consume_detail_balance);
		TextView businessText = (TextView) findViewById(R.id.consume_detail_business);
		TextView deviceText = (TextView) findViewById(R.id.consume_detail_terminal);
		moneyText.setText(intent.getStringExtra("Money"));
		walletText.setText(intent.getStringExtra("WalletName"));
		typeText.setText(intent.getStringExtra("TypeName"));
		businessText.setText(intent.getStringExtra("BusinessName"));
		balanceText.setText(intent.getStringExtra("WalletMoney"));
		timeText.setText(intent.getStringExtra("Time"));
		deviceText.setText(intent.getStringExtra("DeviceName"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_detail);
		ServerRequest helper = new ServerRequest(this);
		helper.setTitleText(getString(R.string.consume_detail));
		// Has to run after setContentView, because the views it looks up only exist once the
		// layout is inflated.
		showDetails();
	}
}
