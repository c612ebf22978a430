/*
 * Shows the result of a withdrawal from intent extras sent by Withdraw: amount, bank, card tail,
 * new balance and remaining day and month limits. The currency unit comes from the cached
 * AccountLogin response. Back presses and clicks hand this activity to CallbackObservable's
 * setCallback.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pay.CancelListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

public class WithdrawSuccess extends Activity implements View.OnClickListener,
		CancelListener {

	@Override
	public void onCancel() {
		// Finishes without notifying CallbackObservable, unlike back and onClick.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Besides finishing, back notifies CallbackObservable observers of the exit so they can close too.
		super.onBackPressed();
		CallbackObservable.getInstance().setCallback(this);
	}

	@Override
	public void onClick(View v) {
		// Does not call finish itself; it only hands this activity to CallbackObservable.
		CallbackObservable.getInstance().setCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_success);
		ServerRequest netHelper = new ServerRequest(this);
		netHelper.setTitle("提现结果");

		TextView title = (TextView) findViewById(R.id.title_second_back);
		TextView money = (TextView) findViewById(R.id.withdraw_success_money);
		TextView bankName = (TextView) findViewById(R.id.withdraw_success_bank_name);
		TextView tailNum = (TextView) findViewById(R.id.withdraw_success_tail_num);
		TextView walletName = (TextView) findViewById(R.id.withdraw_success_wallet_name);
		TextView walletMoney = (TextView) findViewById(R.id.withdraw_success_wallet_balance);
		TextView unit = (TextView) findViewById(R.id.withdraw_success_unit);
		TextView dayLimit = (TextView) findViewById(R.id.withdraw_success_day_limit);
		TextView monthLimit = (TextView) findViewById(R.id.withdraw_success_month_limit);
		Intent intent = getIntent();
		title.setVisibility(View.GONE);
		money.setText(intent.getStringExtra("Money"));
		bankName.setText(intent.getStringExtra("BankName"));
		tailNum.setText(intent.getStringExtra("BankCardNum"));
		walletName.setText(intent.getStringExtra("WalletName"));
		walletMoney.setText(intent.getStringExtra("WalletMoney"));
		// Withdraw does not pass the unit; it is read from the field netHelper keeps for the
		// AccountLogin response.
		unit.setText(netHelper.getField("AccountLogin", "Unit"));
		dayLimit.setText(intent.getStringExtra("DayLeft"));
		monthLimit.setText(intent.getStringExtra("MonthLeft"));
	}
}
