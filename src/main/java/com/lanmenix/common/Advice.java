/*
 * Lists the user's submitted advice entries page by page and fetches pictures for entries that
 * ReadRecord says need them. Each list load is tagged -1. onCommunication first posts GetNews to
 * learn the record total, moves the 15-record window and posts again for that range, and onSucceed
 * then appends the page. Each appended record is checked, and a picture request is started with
 * its NewsNum as tag. onResume resets paging and reloads, and onFinish requests the next page.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanmenix.adapter.AdviceAdapter;
import com.lanmenix.data.ReadRecord;
import com.lanmenix.interfaces.OnTitleButtonClickedListener;
import app.pay.FinishListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class Advice extends Activity implements AdapterView.OnItemClickListener,
		OnCommunicationListener, FinishListener, OnTitleButtonClickedListener {
	/**
	 * Paging window: startIndex and endIndex bound the requested range, and totalCount is the last
	 * AllRecSum. All three start at 0, and reload resets them.
	 */
	private int startIndex = 0;
	private int endIndex = 0;
	private int totalCount = 0;
	private LoadableListView listView;
	private ServerRequest netHelper;
	private ArrayList<HashMap<String, String>> adviceList;
	private AdviceAdapter adapter;
	/**
	 * Records from the latest page not yet checked for a picture; markPendingRead empties it.
	 */
	private Stack<HashMap<String, String>> pendingReads;

	/**
	 * 刷新
	 */
	private void reload() {
		startIndex = 0;
		endIndex = 0;
		totalCount = 0;
		adviceList.clear();
		adapter.notifyDataSetChanged();
		// Tag -1 marks a list request; picture requests use a NewsNum as their tag.
		netHelper.startLoadingRequest(this, -1);
	}

	/**
	 * 追加新闻
	 */
	private void appendNews() {
		ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		netHelper.getList("GetNews", records);
		adviceList.addAll(records);
		adapter.notifyDataSetChanged();
		pendingReads.addAll(records);
		listView.loadFinish();
		markPendingRead();
	}

	/**
	 * 提交分页获取news请求
	 * 
	 * @return 是否提交成功
	 */
	private boolean fetchPage() {
		String request = RequestBuilder.buildGetNews(netHelper.getAccNum(),
				"2", "0", "9", startIndex + "", endIndex + "", totalCount
						+ "");
		return netHelper.post("GetNews", request);
	}

	/**
	 * 分页计算
	 * 
	 * @return 计算是否有效
	 */
	private boolean advancePaging() {
		// With AllRecSum 20, the range goes from end 0 to 1–15, then 16–20 (end capped), then
		// start 21 exceeds 20 and false ends paging. A total of 0 stops at once.
		totalCount = Integer.parseInt(netHelper.getField("GetNews", "AllRecSum"));
		startIndex = endIndex + 1;
		if (startIndex > totalCount) {
			return false;
		}
		endIndex = endIndex + 15;
		if (endIndex > totalCount) {
			endIndex = totalCount;
		}
		return true;
	}

	/**
	 * 逐条检查，需要时请求该条的图片
	 */
	private void markPendingRead() {
		if (pendingReads.isEmpty()) {
			return;
		}
		while (!pendingReads.isEmpty()) {
			// Pops from the Stack, so the last appended records are checked first.
			String newsNum = pendingReads.pop().get("NewsNum");
			if (ReadRecord.getInstance().needLoadPic(this, newsNum)) {
				netHelper.startLoadingRequest(this, Integer.parseInt(newsNum));
			}
		}
	}

	@Override
	public void onTitleButtonClicked() {
		Intent intent = new Intent(this, MakeAdvice.class);
		startActivity(intent);
	}

	@Override
	public void onSucceed(int requestTag) {
		if (requestTag == -1) {
			appendNews();
		} else {
			// A successful picture request only redraws the list.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFinish() {
		totalCount = 0;
		netHelper.startLoadingRequest(this, -1);
	}

	@Override
	public void onFailed(int requestTag) {
		if (requestTag == -1) {
			// Only list requests show a message; failed picture requests are ignored.
			listView.loadError(getString(R.string.you_not_made_advice));
		}
	}

	@Override
	public boolean onCommunication(int requestTag) {
		if (requestTag != -1) {
			String request = RequestBuilder.buildNewsPic(netHelper.getAccNum(),
					requestTag + "");
			return netHelper.post("getNewsPic", request);
		}
		totalCount = 0;
		// The first post uses the current window with totalCount 0 only to obtain AllRecSum. The
		// second post asks for the range advancePaging has just set.
		if (fetchPage() && advancePaging()) {
			return fetchPage();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);
		netHelper = new ServerRequest(this);
		netHelper.setTitle(getString(R.string.my_advice));
		netHelper.setRightButton(R.drawable.criticism, this);
		listView = (LoadableListView) findViewById(R.id.advice_item);
		adviceList = new ArrayList<HashMap<String, String>>();
		adapter = new AdviceAdapter(this, adviceList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pendingReads = new Stack<HashMap<String, String>>();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> question = adviceList.get(position);
		Intent intent = new Intent(Advice.this, AdviceDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", question.get("Title"));
		bundle.putString("OptTime", question.get("OptTime"));
		bundle.putString("Status", question.get("Status"));
		bundle.putString("Content", question.get("Content"));
		bundle.putString("NewsNum", question.get("NewsNum"));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}
}
