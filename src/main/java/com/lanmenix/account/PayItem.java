/*
 * Lists the account's pending payment items and opens one of two screens for the item that is
 * tapped. onResume shows progress and passes this activity to startTask, so the list is fetched
 * again each time the screen returns to the foreground. onCommunication posts under
 * "GetPendingItemH5", and onSucceed refills the single items list that the adapter was built on,
 * adds an icon to each entry, and notifies the adapter. The title's right button opens PayHistory.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanmenix.interfaces.OnTitleButtonClickedListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

//缴费项目
public class PayItem extends Activity implements AdapterView.OnItemClickListener,
		OnCommunicationListener, OnTitleButtonClickedListener {

	private ActivityHelper request;

	// 缴费项目列表
	private ListView itemList;
	/**
	 * This is the same list object the adapter holds, so it is changed in place and never
	 * replaced.
	 */
	private ArrayList<HashMap<String, String>> items;
	private SimpleAdapter adapter;

	// 提示文本框
	private TextView promptView;

	@Override
	public void onTitleButtonClicked() {
		Intent intent = new Intent(this, PayHistory.class);
		startActivity(intent);
	}

	@Override
	public void onSucceed(int step) {
		request.hideProgress();
		promptView.setVisibility(View.GONE);
		itemList.setVisibility(View.VISIBLE);

		// Cleared before refilling, so a repeated onResume does not add the same items twice.
		items.clear();
		request.getResponseList("GetPendingItemH5", items);
		// Icons must be added before notifyDataSetChanged so that each row binds with its Icon
		// value.
		applyItemIcons();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailed(int step) {
		request.hideProgress();
		promptView.setVisibility(View.VISIBLE);
		itemList.setVisibility(View.GONE);
	}

	@Override
	public boolean onCommunication(int step) {
		String xml = RequestBuilder.buildPendingItemQuery(request.getAccount());
		return request.postRequest("GetPendingItemH5", xml);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_item);
		request = new ActivityHelper(this);
		request.setTitleText(getString(R.string.pay_item));
		request.setRightButton(R.drawable.pay_history, this);

		itemList = (ListView) this.findViewById(R.id.pay_item_list);
		promptView = (TextView) findViewById(R.id.pay_item_promt);
		items = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(this, items, R.layout.pay_item_item,
				new String[] { "Icon", "ItemName" }, new int[] {
						R.id.pay_item_item_icon, R.id.pay_item_item_name });

		itemList.setAdapter(adapter);
		itemList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> item = items.get(position);

		Intent intent;
		// Type "1" opens ListPayTotal; any other value opens WebViewActivity.
		if (item.get("Type").equals("1")) {
			intent = new Intent(this, ListPayTotal.class);
		} else {
			intent = new Intent(this, WebViewActivity.class);
		}

		// Each entry of the map becomes a string extra, Icon included, so the next screen reads
		// the same keys the server returned.
		for (String key : item.keySet()) {
			intent.putExtra(key, item.get(key));
		}

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		request.showProgress();
		request.startTask(this);
	}

	// 填充项目图标
	private void applyItemIcons() {
		for (HashMap<String, String> item : items) {
			if (item.get("Type").equals("1")) {
				// The resource id is stored as text, and SimpleAdapter binds a string to an
				// ImageView by parsing it as a resource id.
				item.put("Icon", "" + R.drawable.pay_visa);
			} else {
				item.put("Icon", "" + R.drawable.pay_import_students);
			}
		}
	}
}
