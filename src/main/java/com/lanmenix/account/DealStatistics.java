/*
 * Shows one month's deals grouped by category. onCreate reads the Month extra, builds a four-digit
 * key from the two-digit year and the month, and starts a request through the helper.
 * onCommunication then sends GetDealSum with the account number and that key. On success, one
 * CategoryFragment is added per returned group, all into the same container, each receiving its
 * list index and category id. A failed request leaves the screen unchanged.
 */
package com.lanmenix.account;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.fragment.CategoryFragment;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DealStatistics extends FragmentActivity implements OnCommunicationListener {
	private ServerRequest helper;
	private String monthKey;

	private void showFragment(Fragment fragment, int position) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The fragment tag is the category id as text, not the list index.
		transaction.add(R.id.deal_statistics_parent, fragment, "" + position);
		transaction.commit();
	}

	@Override
	public void onSucceed(int requestCode) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		helper.getGroupRows("GetDealSum", list);
		for (int i = 0; i < list.size(); i++) {
			CategoryFragment categoryFragment = new CategoryFragment();
			// A CategoryID that is not an integer throws here and stops the remaining fragments
			// from being added.
			int category = Integer.parseInt(list.get(i).get("CategoryID"));
			Bundle args = new Bundle();
			args.putInt("position", i);
			args.putInt("Type", category);
			categoryFragment.setArguments(args);
			showFragment(categoryFragment, category);
		}
	}

	@Override
	public void onFailed(int requestCode) {
	}

	@Override
	public boolean onCommunication(int requestCode) {
		String request = RequestBuilder.buildDealSum(helper.getAccNum(), monthKey);
		return helper.postRequest("GetDealSum", request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_statistics);
		helper = new ServerRequest(this);
		helper.setTitleText(getString(R.string.month_bill));
		TextView monthText = (TextView) findViewById(R.id.deal_statistics_month);
		TextView yearText = (TextView) findViewById(R.id.deal_statistics_year);
		Intent intent = getIntent();
		String month = intent.getStringExtra("Month");
		// Expects at least seven characters. Characters 2–3 give the year's last two digits and
		// characters 5–6 the month, so a shorter extra throws.
		String year = month.substring(2, 4);
		month = month.substring(5, 7);
		// The key is year then month, each two digits, which is the form buildDealSum receives.
		monthKey = year + month;
		monthText.setText(month);
		// Prepends 20 to rebuild a four-digit year. append keeps any text the layout already shows
		// before it.
		yearText.append("20" + year);
		helper.startRequest(this);
	}
}
