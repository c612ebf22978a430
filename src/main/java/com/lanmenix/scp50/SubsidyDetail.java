/*
 * Displays one subsidy record whose fields all arrive as string extras on the starting intent,
 * copying each into its TextView; nothing is loaded or computed here.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class SubsidyDetail extends BaseActivity{
	
	private void showDetail() {
		Intent intent = getIntent();
		
		TextView moneyView = (TextView)findViewById(R.id.subsidy_detail_money);
		TextView walletName = (TextView)findViewById(R.id.subsidy_detail_wallet_name);
		TextView typeName = (TextView)findViewById(R.id.subsidy_detail_type);
		TextView timeView = (TextView)findViewById(R.id.subsidy_detail_time);
		TextView walletMoneyView = (TextView)findViewById(R.id.subsidy_detail_balance);
		TextView statusView = (TextView)findViewById(R.id.subsidy_detail_status);
		TextView batchView = (TextView)findViewById(R.id.subsidy_detail_batch);
		TextView epView = (TextView)findViewById(R.id.subsidy_detail_ep);
		
		// An absent extra yields null, which TextView shows as empty text, so the keys must match
		// those the caller puts.
		moneyView.setText(intent.getStringExtra("Money"));
		walletName.setText(intent.getStringExtra("WalletName"));
		typeName.setText(intent.getStringExtra("TypeName"));
		statusView.setText(intent.getStringExtra("Status"));
		walletMoneyView.setText(intent.getStringExtra("WalletMoney"));
		timeView.setText(intent.getStringExtra("Time"));
		batchView.setText(intent.getStringExtra("BatchNum"));
		epView.setText(intent.getStringExtra("EPName"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subsidy_detail);
		setTitleText(getString(R.string.subsidy_detail));
		// Must follow setContentView, because the views are looked up in that layout.
		showDetail();
	}

}
