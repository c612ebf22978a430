/*
 * Attendance screen for one month. It requests GetCheckResult for the account and the chosen month
 * in the background, then shows a summary header (pie, legend, expected and abnormal counts) above
 * a grid of per-day records. The first success builds the RecyclerView and its adapter; later
 * successes refill the shared dates and records lists in place, refresh the header and notify the
 * adapter. A dropdown of six months changes currentMonth and repeats the request. The title button
 * and each day's button open EventRecord with a flag and a month or day key.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.adapter.EventListAdapter;
import com.lanmenix.adapter.ConsumeLegendAdapter;
import com.lanmenix.adapter.SpacingDecoration;
import com.lanmenix.interfaces.OnTitleButtonClickedListener;
import com.lanmenix.interfaces.OnAdapterBtnClickedListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.DropdownPopup;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.EventSumPie;
import com.lanmenix.widget.ScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Event extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, OnCommunicationListener,
		OnAdapterBtnClickedListener, OnTitleButtonClickedListener {
	private ServerRequest helper;
	/**
	 * dates and records are handed to the adapter once, so they are cleared and refilled rather
	 * than replaced.
	 */
	private ArrayList<String> dates;
	private ArrayList<HashMap<String, String>> records;
	private EventListAdapter adapter;
	private ArrayList<HashMap<String, String>> monthOptions;
	private DropdownPopup popup;
	/**
	 * Held as yyyyMM. It is used both for display and as the request's month.
	 */
	private String currentMonth;
	private RecyclerView listView;
	private TextView emptyMessage;
	private TextView monthText;
	private TextView yearText;
	private EventSumPie sumPie;
	private ScrollGridView legend;
	private TextView abnormalText;
	private TextView supposedText;

	/**
	 * Two fixed legend entries, normal then abnormal.
	 */
	private void setupLegend(ScrollGridView legend) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> category = new HashMap<>();
			String name;
			if (i == 0) {
				name = "正常";
			} else {
				name = "异常";
			}
			category.put("Name", name);
			list.add(category);
		}
		legend.setAdapter(new ConsumeLegendAdapter(this, list, R.layout.consume_sum_item,
				new String[]{"Name"}, new int[]{R.id.consume_sum_item_name}));
	}

	/**
	 * Runs only on the first success. The header is inflated with listView as the parent for
	 * layout params but is not attached; the adapter places it. setupSummary must come after the
	 * header fields are looked up, because it writes into them.
	 */
	private void setupList() {
		GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
		listView.setLayoutManager(layoutManager);
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.event_sum, listView, false);
		sumPie = (EventSumPie) headerView.findViewById(R.id.consume_sum_pie);
		legend = (ScrollGridView) headerView.findViewById(R.id.consume_sum_legend);
		abnormalText = (TextView) headerView.findViewById(R.id.event_sum_abnormal);
		supposedText = (TextView) headerView.findViewById(R.id.event_sum_supposed);
		setupSummary();
		adapter = new EventListAdapter(this, dates, records, headerView);
		adapter.setOnRecordClickListener(this);
		listView.setAdapter(adapter);
		listView.addItemDecoration(new SpacingDecoration(this));
	}

	private void setupSummary() {
		loadCheckResult();
		setupLegend(legend);
	}

	/**
	 * Reads three fields from the latest GetCheckResult response. Supposed and Abnormal are shown
	 * as text, and Normal and Abnormal feed the pie.
	 */
	private void loadCheckResult() {
		String supposed = helper.getField("GetCheckResult", "Supposed");
		String normal = helper.getField("GetCheckResult", "Normal");
		String abnormal = helper.getField("GetCheckResult", "Abnormal");
		supposedText.setText(supposed);
		abnormalText.setText(abnormal);
		sumPie.setData(normal, abnormal);
	}

	private void initCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.CHINA);
		currentMonth = sdf.format(calendar.getTime());
	}

	/**
	 * Treats group rows and group items as parallel: the records of the i-th date are at index i
	 * of recordsList, so a shorter items list throws. The records of all days are flattened into
	 * one list in date order.
	 */
	private void loadRecords() {
		ArrayList<HashMap<String, String>> dateList = new ArrayList<>();
		ArrayList<ArrayList<HashMap<String, String>>> recordsList = new ArrayList<>();
		dates.clear();
		records.clear();
		helper.getGroupRows("GetCheckResult", dateList);
		helper.getGroupItems("GetCheckResult", recordsList);
		for (int i = 0; i < dateList.size(); i++) {
			String date = dateList.get(i).get("Date");
			dates.add(date);
			ArrayList<HashMap<String, String>> recordsOfOneDay = recordsList.get(i);
			records.addAll(recordsOfOneDay);
		}
	}

	private void showMonth() {
		// In yyyyMM, index 4 onward is the two-digit month and indexes 0–3 are the year.
		monthText.setText(currentMonth.substring(4));
		yearText.setText(currentMonth.substring(0, 4));
	}

	/**
	 * Steps forward one month and then back before each read, so the first option is the current
	 * month and the rest are the five months before it. The labels carry 年 and 月, which
	 * onItemClick strips.
	 */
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

	@Override
	public void onTitleButtonClicked() {
		Intent intent = new Intent(this, EventRecord.class);
		intent.putExtra("Flag", "2");
		intent.putExtra("Date", currentMonth);
		startActivity(intent);
	}

	@Override
	public void onSucceed(int requestCode) {
		helper.hideLoading();
		emptyMessage.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		loadRecords();
		// A null adapter means this is the first successful load.
		if (adapter == null) {
			setupList();
		} else {
			loadCheckResult();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(int requestCode) {
		helper.hideLoading();
		listView.setVisibility(View.GONE);
		emptyMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The popup and its options are built on the first tap only, so the month list is not
		// rebuilt later.
		if (popup == null) {
			buildMonthOptions();
			popup = new DropdownPopup(this, monthOptions, v, this, 140);
		}
		popup.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map = monthOptions.get(position);
		String month = map.get("Date");
		// Removes 年, 月 and spaces from the label, leaving the yyyyMM form used for requests.
		currentMonth = month.replaceAll("(?:[年 月])", "");
		showMonth();
		popup.close();
		helper.showLoading();
		helper.startBackgroundRequest(this);
	}

	@Override
	public void onAdapterBtnClicked(int position) {
		Intent intent = new Intent(this, EventRecord.class);
		intent.putExtra("Flag", "1");
		// Removes hyphens from the day's date to form the key that EventRecord receives with flag
		// 1.
		intent.putExtra("Date", dates.get(position).replace("-", ""));
		startActivity(intent);
	}

	@Override
	public boolean onCommunication(int requestCode) {
		String request = RequestBuilder.buildCheckResult(helper.getAccNum(), currentMonth);
		return helper.postRequest("GetCheckResult", request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);
		helper = new ServerRequest(this);
		helper.setTitleText("我的考勤");
		helper.setRightButton(R.drawable.event_record, this);
		listView = (RecyclerView) findViewById(R.id.event_list);
		emptyMessage = (TextView) findViewById(R.id.event_msg);
		monthText = (TextView) findViewById(R.id.event_month);
		yearText = (TextView) findViewById(R.id.event_year);
		ImageView arrowIcon = (ImageView) findViewById(R.id.event_date);
		dates = new ArrayList<>();
		records = new ArrayList<>();
		// The loading indicator shown here is hidden again in onSucceed or onFailed.
		helper.showLoading();
		initCurrentMonth();
		showMonth();
		monthOptions = new ArrayList<>();
		arrowIcon.setOnClickListener(this);
		helper.startBackgroundRequest(this);
	}
}
