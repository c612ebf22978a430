/*
 * Shows one recharge record on a read-only screen: onCreate sets the layout and title, then
 * showDetail copies string extras from the launching Intent into the matching text views, masking
 * the bank card number or hiding its row.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.util.ActivityHelper;
import com.lanmenix.smartandroid_standard.R;

public class RechargeDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_detail);
		new ActivityHelper(this).setTitle(getString(R.string.recharge_detail));
		showDetail();
	}
	
	/**
	 * Reads each field straight from an Intent extra by key; nothing is fetched or computed here
	 * beyond the card-number mask.
	 */
	private void showDetail(){
		Intent intent = getIntent();
		TextView money = (TextView)findViewById(R.id.recharge_detail_money);
		TextView wallet = (TextView)findViewById(R.id.recharge_detail_wallet_name);
		TextView type = (TextView)findViewById(R.id.recharge_detail_type);
		TextView time = (TextView)findViewById(R.id.recharge_detail_time);
		TextView balance = (TextView)findViewById(R.id.recharge_detail_balance);
		TextView bankName = (TextView)findViewById(R.id.recharge_detail_bank_name);
		TextView bankNum = (TextView)findViewById(R.id.recharge_detail_bank_card_num);
		//显示通道类型
		TextView ditch = (TextView)findViewById(R.id.recharge_detail_ditch);
		money.setText(intent.getStringExtra("Money"));
		wallet.setText(intent.getStringExtra("WalletName"));
		type.setText(intent.getStringExtra("TypeName"));
		ditch.setText(intent.getStringExtra("TransInterfaceType"));
		bankName.setText(intent.getStringExtra("BankName"));
		balance.setText(intent.getStringExtra("WalletMoney"));
		time.setText(intent.getStringExtra("Time"));
		String bankCardNum = intent.getStringExtra("BankCardNum");
		// A number shorter than four characters cannot show a first and last group, so the whole
		// card-number row and its divider line are hidden instead.
		if(bankCardNum.length()<4){
			LinearLayout bankNumArea = (LinearLayout)findViewById(R.id.recharge_detail_bank_card_num_area);
			ImageView bankNumLine = (ImageView)findViewById(R.id.recharge_detail_bank_card_num_line);
			bankNumArea.setVisibility(View.GONE);
			bankNumLine.setVisibility(View.GONE);
		}
		else{
			// Keeps the first and last four characters, e.g. 6222021234567890 becomes 6222 ****
			// **** 7890; for lengths four to seven the groups overlap, so 12345 becomes 1234 ****
			// **** 2345.
			bankNum.setText(bankCardNum.substring(0,4) + " **** **** " + bankCardNum.substring(bankCardNum.length()-4,bankCardNum.length()));
		}

	}

}
