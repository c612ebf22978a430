/*
 * Lists the user's advice entries page by page and fetches pictures for each entry. Request action
 * -1 means a page of the advice history, and any other action is a news number whose pictures are
 * requested. shouldAccept builds the request for that action, and onChange and onSelect handle the
 * outcome. The pageIndex, totalCount, loading and refreshing fields are shared between the reload,
 * onFinish and the callbacks to control paging.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import app.adapter.AdviceAdapter;
import app.pay.FinishListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class Advice extends BaseActivity implements SelectionListener, FinishListener, View.OnClickListener{
	private LoadableListView listView;

	private ArrayList<HashMap<String, String>> items;
	private AdviceAdapter adapter;

	private AppHelper helper;

	/**
	 * Holds the page rows whose pictures still need checking; loadPendingPics drains it.
	 */
	private Stack<HashMap<String, String>> pendingItems;

	// 当前起始记录序号和记录总数

	private int pageIndex = 1;

	private int totalCount;

	// 是否正在加载和刷新

	private boolean loading = false;

	private boolean refreshing = false;

	/**
	 * Pops every pending row and skips rows that have no NewsNum or PicCount, or whose PicCount is
	 * 0. If DataAccess has no pictures for the news number yet, it starts a request with that
	 * number as the action. Otherwise it only refreshes the adapter.
	 */
	private void loadPendingPics(){
		if(pendingItems.isEmpty()){
			return;
		}

		while(!pendingItems.isEmpty()){
			HashMap<String, String> handled = pendingItems.pop();
			String newsNum = handled.get("NewsNum");
			String picCount = handled.get("PicCount");
			if(picCount == null || newsNum == null){
				continue;
			}
			boolean noPic = Integer.parseInt(picCount) == 0;
			if(noPic){
				continue;
			}
			ArrayList<HashMap<String, String>> notice = DataAccess.getAdvicePics(newsNum);
			if(notice.size() == 0){
				helper.startRequestThread(this, Integer.parseInt(newsNum));
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 页面刷新

	private void reload(){
		// Sets refreshing so the next page result clears items just before new rows are added;
		// until then the old list stays on screen.
		pageIndex = 1;
		refreshing = true;
		loading = true;

		helper.startRequestThread(this, -1);
	}

	private void onPageLoaded(){
		String sum = helper.getResultField("GetAdvice", "AllRecSum");
		// AllRecSum is the total record count, which onFinish compares against pageIndex.
		totalCount = Integer.parseInt(sum);

		// Advances the start index by the page size of 15 sent in shouldAccept. With 20 records,
		// pageIndex goes from 1 to 16, so one more page loads, and then to 31, which is past 20,
		// so loading stops.
		pageIndex += 15;

		ArrayList<HashMap<String, String>> pageItems = new ArrayList<>();
		helper.fillRequestResult("GetAdvice", pageItems);
		items.addAll(pageItems);

		adapter.notifyDataSetChanged();

		pendingItems.addAll(pageItems);

		listView.loadFinish();

		loadPendingPics();
	}

	@Override
	public void onSelect(int action){
		// Only the page request (-1) is handled here. It clears loading, then shows the empty-list
		// message if nothing has been listed, or ends the loading indicator otherwise.
		if(action == -1){
			loading = false;
			if(items.size() == 0){
				listView.loadError(getString(R.string.you_not_made_advice));
			}else{
				listView.loadFinish();
			}
		}
	}

	@Override
	public void onChange(int action){
		if(action == -1){
			if(refreshing){
				items.clear();
				refreshing = false;
			}
			loading = false;
			onPageLoaded();
		}else{
			// A picture request finished, so only the list needs redrawing.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean shouldAccept(int action){
		String request;
		String apiName;
		if(action == -1){
			request = ServiceRequests.queryHistory(DataAccess.getAccNum(), "" + pageIndex, "15");
			apiName = "GetAdvice";
		}else{
			request = ServiceRequests.queryNews(DataAccess.getAccNum(), "" + action);
			apiName = "getNewsPic";
		}
		return helper.sendRequest(apiName, request);
	}

	@Override
	public void onFinish(){
		// Does not start a second page request while one is still in flight, or once every record
		// has been fetched.
		if(loading){
			listView.loadFinish();
			return;
		}
		if(pageIndex > totalCount){
			listView.loadFinish();
			return;
		}
		loading = true;
		helper.startRequestThread(this, -1);
	}

	@Override
	public void onClick(View v){
		Intent intent = new Intent(this, MakeAdvice.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice);

		helper = new AppHelper(this);

		setTitleText(getString(R.string.my_advice));

		listView = findViewById(R.id.advice_item);
		items = new ArrayList<>();
		adapter = new AdviceAdapter(this, items);

		listView.setAdapter(adapter);
		listView.setOnLoadingListener(this);

		pendingItems = new Stack<>();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Reloads from the first page each time the screen becomes visible again.
		reload();
	}
}
