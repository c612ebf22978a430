/*
 * Shows wallet balances from the GetWalletMoney result. The adapter gets two views of that result:
 * the summary fields from fillRequestResult and per-account table rows from fillTableRows.
 * Together these fill the balance list.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.widget.ListView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import app.adapter.BalanceAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Balance extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);

		AppHelper helper = new AppHelper(this);

		setTitleText(getString(R.string.wallet_balance));
		ListView listView = findViewById(R.id.balance_list);

		ArrayList<HashMap<String, String>> summary = new ArrayList<>();
		helper.fillRequestResult("GetWalletMoney", summary);

		ArrayList<ArrayList<HashMap<String, String>>> accounts = new ArrayList<>();
		helper.fillTableRows("GetWalletMoney", accounts);

		BalanceAdapter adapter = new BalanceAdapter(this, summary, accounts);
		listView.setAdapter(adapter);
	}

}
