/*
 * Shows one payment record whose fields arrive as string extras, since PayHistory.onItemClick puts
 * every key of a history row into the intent. showDetail reads Status, WalletName, ItemMoney,
 * BusinessName, ItemName and Time into their text views, and a helper is created afterwards only
 * to set the title.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

/***
 * 缴费详细信息Activity
 */
public class PayDetail extends Activity {

	private Intent detailIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_detail);
		
		detailIntent = getIntent();
		
		showDetail();
		
		ServerRequest helper = new ServerRequest(this);
		// 设置标题栏文字
		helper.setTitle(getString(R.string.pay_detail));
	}

	/**
	 * 显示详细信息
	 */
	private void showDetail() {
		
		TextView statusText = (TextView) findViewById(R.id.pay_detail_status);
		TextView moneyText = (TextView) findViewById(R.id.pay_detail_money);
		TextView merchantText = (TextView) findViewById(R.id.pay_detail_merchant);
		TextView nameText = (TextView) findViewById(R.id.pay_detail_name);
		TextView timeText = (TextView) findViewById(R.id.pay_detail_opt_time);
		TextView endPromptText = (TextView) findViewById(R.id.pay_detail_End_prompt);
		TextView walletText = (TextView) findViewById(R.id.pay_detail_wallet);

		String statusString = detailIntent.getStringExtra("Status");
		statusText.setText(statusString);// 交易状态
		// Drops the first character of the status and appends the time label, so Status must be
		// present and at least one character long, or substring throws.
		endPromptText.setText(statusString.substring(1)+getString(R.string.time));//交易状态
		walletText.setText(detailIntent.getStringExtra("WalletName"));
		moneyText.setText(detailIntent.getStringExtra("ItemMoney"));
		merchantText.setText(detailIntent.getStringExtra("BusinessName"));
		nameText.setText(detailIntent.getStringExtra("ItemName"));
		timeText.setText(detailIntent.getStringExtra("Time"));
	}

}
