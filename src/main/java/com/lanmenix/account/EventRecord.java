/*
 * Paged list of card-swipe records. Flag 1 hides the month line; any other flag shows it and lets
 * a dropdown change the month. Each page needs two background GetEventRecord requests: code 241
 * returns AllRecSum, then loadNextPage computes the next window of up to 15 rows, and code 242
 * fetches those rows into records. The loading flag blocks overlapping loads triggered by the
 * list's onFinish, and isAllRecordLoaded stops further loads once pageStart passes the total.
 * Picking a month resets the window and the list, then starts again.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.pay.FinishListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.DropdownPopup;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EventRecord extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnCommunicationListener, FinishListener {
	private LoadableListView listView;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, String>> records;
	private ArrayList<HashMap<String, String>> monthOptions;
	private DropdownPopup monthDropdown;
	private ServerRequest helper;
	private String flag;
	private String date;
	/**
	 * pageStart and pageEnd form an inclusive window counted from 1; a pageEnd of 0 means no page
	 * has been fetched yet.
	 */
	private int pageStart = 0;
	private int pageEnd = 0;
	private int totalCount = 0;
	private boolean loading = false;
	private boolean isAllRecordLoaded = false;

	/**
	 * Example with AllRecSum 40: successive calls give windows 1–15, 16–30 and 31–40 (clamped).
	 * The next call makes pageStart 41, which is above 40, so the list is marked fully loaded.
	 */
	private void loadNextPage() {
		try {
			totalCount = Integer.parseInt(helper.getField("GetEventRecord", "AllRecSum"));
			pageStart = pageEnd + 1;
			if (pageStart > totalCount) {
				isAllRecordLoaded = true;
				listView.loadFinish();
				loading = false;
				return;
			}
			pageEnd += 15;
			if (pageEnd > totalCount) {
				pageEnd = totalCount;
			}
			// Code 242 makes onSucceed append rows instead of recomputing the window.
			helper.startBackgroundRequestWithCode(this, 242);
		} catch (NumberFormatException e) {
			listView.loadError("查询数据出错");
			loading = false;
			e.printStackTrace();
		}
	}

	private void setupMonthLine() {
		RelativeLayout monthLine = (RelativeLayout) findViewById(R.id.event_record_month_line);
		// Flag 1 hides the month line and instead moves the list down 20dp.
		if (flag.equals("1")) {
			monthLine.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
			params.setMargins(0, ServerRequest.dpToPx(this, 20.0F), 0, 0);
			listView.setLayoutParams(params);
		} else {
			monthLine.setVisibility(View.VISIBLE);
			showMonth();
		}
	}

	private void buildMonthOptions() {
		monthOptions.clear();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
		calendar.add(Calendar.MONTH, 1);
		for (int i = 0; i < 6; i++) {
			calendar.add(Calendar.MONTH, -1);
			Date date = calendar.getTime();
			String month = sdf.format(date);
			HashMap<String, String> map = new HashMap<>();
			map.put("Date", month);
			monthOptions.add(map);
		}
	}

	private void showMonth() {
		TextView monthText = (TextView) findViewById(R.id.event_record_month);
		TextView yearText = (TextView) findViewById(R.id.event_record_year);
		// Assumes date holds at least the four-digit year; everything after index 4 is shown as
		// the month.
		monthText.setText(date.substring(4));
		yearText.setText(date.substring(0, 4));
	}

	private void requestPage() {
		loading = true;
		helper.startBackgroundRequestWithCode(this, 241);
	}

	@Override
	public void onSucceed(int requestCode) {
		if (requestCode == 241) {
			loadNextPage();
		} else {
			// Fills records from the page response, which the SimpleAdapter displays.
			helper.getRows("GetEventRecord", records);
			adapter.notifyDataSetChanged();
			listView.loadFinish();
			loading = false;
		}
	}

	/**
	 * Called by the list when it wants more rows. totalCount is reset so the count request asks
	 * for the total again.
	 */
	@Override
	public void onFinish() {
		if (isAllRecordLoaded) {
			listView.loadError("没有更多记录了");
			return;
		}
		if (loading) {
			return;
		}
		totalCount = 0;
		requestPage();
	}

	@Override
	public void onFailed(int requestCode) {
		listView.loadError(helper.getErrorMessage());
		loading = false;
	}

	@Override
	public boolean onCommunication(int requestCode) {
		// totalCount is sent as 0 on each count request, since both onFinish and onItemClick reset
		// it before a load.
		String request = RequestBuilder.buildEventRecord(helper.getAccNum(), flag, date, pageStart + "", pageEnd + "", totalCount + "");
		return helper.postRequest("GetEventRecord", request);
	}

	@Override
	public void onClick(View v) {
		if (monthOptions == null) {
			monthOptions = new ArrayList<>();
		}
		if (monthDropdown == null) {
			buildMonthOptions();
			monthDropdown = new DropdownPopup(this, monthOptions, v, this, 140);
		}
		monthDropdown.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		isAllRecordLoaded = false;
		HashMap<String, String> map = monthOptions.get(position);
		String month = map.get("Date");
		// Strips 年, 月 and spaces from the label to get the yyyyMM key.
		date = month.replaceAll("(?:[年 月])", "");
		showMonth();
		monthDropdown.close();
		records.clear();
		adapter.notifyDataSetChanged();
		// pageEnd 0 is what matters: loadNextPage derives pageStart from it, giving 1–15 again.
		pageStart = 1;
		listView.loadFinish();
		totalCount = 0;
		pageEnd = 0;
		requestPage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_record);
		helper = new ServerRequest(this);
		listView = (LoadableListView) findViewById(R.id.event_record_list);
		ImageView monthDropdownButton = (ImageView) findViewById(R.id.event_record_date);
		monthDropdownButton.setOnClickListener(this);
		records = new ArrayList<>();
		adapter = new SimpleAdapter(this, records, R.layout.event_record_item, new String[]{"Date", "Where"},
				new int[]{R.id.event_record_item_date, R.id.event_record_item_place});
		listView.setAdapter(adapter);
		listView.setOnLoadingListener(this);
		Intent intent = getIntent();
		flag = intent.getStringExtra("Flag");
		date = intent.getStringExtra("Date");
		setupMonthLine();
		helper.setTitleText("刷卡记录");
		requestPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAllRecordLoaded = false;
	}
}
