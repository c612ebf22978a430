/*
 * Displays one transfer record from string extras on the starting intent, copying each into its
 * TextView once the layout is set; the other party's account name comes from "AccName".
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class TransferDetail extends BaseActivity{
	
	private void showDetail() {
		Intent intent = getIntent();
		
		TextView moneyView = (TextView)findViewById(R.id.transfer_detail_money);
		TextView walletName = (TextView)findViewById(R.id.transfer_detail_wallet_name);
		TextView timeView = (TextView)findViewById(R.id.transfer_detail_time);
		TextView typeView = (TextView)findViewById(R.id.transfer_detail_type);
		TextView walletMoneyView = (TextView)findViewById(R.id.transfer_detail_balance);
		TextView walletOtherView = (TextView)findViewById(R.id.transfer_detail_wallet_other);
		TextView epView = (TextView)findViewById(R.id.transfer_detail_ep);
		
		// A missing extra gives null, which shows as empty text.
		moneyView.setText(intent.getStringExtra("Money"));
		walletName.setText(intent.getStringExtra("WalletName"));
		typeView.setText(intent.getStringExtra("TypeName"));
		walletMoneyView.setText(intent.getStringExtra("WalletMoney"));
		timeView.setText(intent.getStringExtra("Time"));
		walletOtherView.setText(intent.getStringExtra("AccName"));
		epView.setText(intent.getStringExtra("EPName"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_detail);
		setTitleText(getString(R.string.transfer_detail));
		showDetail();
	}
}
