/*
 * Lists the account's cards that can be reported lost or restored, and sends the change for a
 * chosen card. Each onResume clears the list and starts request 1, whose success fills it through
 * loadCards. Tapping a card stores its number and status and opens a password check; the entered
 * password starts request 3 for a random number, and its success starts the final report request,
 * which reaches the default branches of onCommunication and onSucceed. The selected card fields,
 * password and random number are held in fields between these callbacks.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleAdapter;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestData;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportLost extends Activity implements OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener {
	private ActivityHelper helper;
	private String selectedCardNum;
	private String selectedStatus;
	private String password;
	private String randomNumber;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, String>> cards;
	private LoadableListView listView;

	private void initViews() {
		listView = (LoadableListView) findViewById(R.id.report_lost_list);
		cards = new ArrayList<HashMap<String, String>>();
		adapter = new SimpleAdapter(this, cards, R.layout.report_lost_item,
				new String[] { "CardName", "MainOrVice", "CardType",
						"CardStatus", "OptName" }, new int[] {
						R.id.report_lost_item_card_name,
						R.id.report_lost_item_main_or_vice,
						R.id.report_lost_item_card_type,
						R.id.report_lost_item_card_status,
						R.id.report_lost_item_opt });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Appends to lostCards only cards whose CardStatusNum is 1 or 2, keeping the same map objects,
	 * so later edits to them also change the entries in allCards.
	 */
	private void filterLostCards(
			ArrayList<HashMap<String, String>> allCards,
			ArrayList<HashMap<String, String>> lostCards) {
		for (HashMap<String, String> card : allCards) {
			String status = card.get("CardStatusNum");
			if (status.equals("1") || status.equals("2"))
				lostCards.add(card);
		}
	}

	// 显示服务端返回的可挂失或解挂的卡
	private void loadCards() {
		ArrayList<HashMap<String, String>> allCards = new ArrayList<HashMap<String, String>>();
		helper.getResultList("GetAccCardInfo", allCards);
		// cards was emptied in onResume, so this refills it from scratch rather than adding to
		// rows from an earlier load.
		filterLostCards(allCards, cards);
		if (cards.size() <= 0) {
			listView.loadError(getString(R.string.no_lost_card));
			return;
		}
		// Status 1 gets the report-lost action label and status 2 the restore label; the label
		// fills the OptName column bound in initViews.
		for (HashMap<String, String> card : cards) {
			card.put("OptName", getString(card.get("CardStatusNum").equals("1") ? R.string.report_lost
					: R.string.report_unlost));
		}
		adapter.notifyDataSetChanged();
		listView.showList();
	}

	/**
	 * 密码验证成功后的回调函数
	 */
	@Override
	public void onPasswordComplete(String password) {
		this.password = password;
		helper.startRequest(this, 3);
	}

	/**
	 * 服务端请求成功后的回调函数
	 */
	@Override
	public void onSucceed(int id) {
		switch (id) {
		case 1:
			loadCards();
			break;
		case 3:
			// The random number must be stored before request 2 starts, because onCommunication
			// builds the report data from it.
			randomNumber = helper.getRandom();
			helper.startRequest(this, 2);
			break;
		default:
			if (selectedStatus.equals("1"))
				helper.showResultDialog(getString(R.string.report_lost_result),
						getString(R.string.report_lost_success));
			else
				helper.showResultDialog(getString(R.string.report_unlost_result),
						getString(R.string.report_unlost_success));
			helper.closePasswordCheck();
			break;
		}
	}

	/**
	 * 服务端请求失败后的回调函数
	 */
	@Override
	public void onFailed(int id) {
		// Called for every failed id, including the card-list load, so the password prompt is
		// dismissed whichever step failed.
		helper.closePasswordCheck();
		switch (id) {
		case 1:
			listView.loadError(getString(R.string.no_lost_card));
			break;
		case 3:
			helper.showError();
			break;
		default:
			helper.showError();
		}
	}

	/**
	 * 向服务端发送请求的函数
	 * 
	 * @return 发送请求成功与否
	 */
	@Override
	public boolean onCommunication(int requestId) {
		String page;
		String data;
		switch (requestId) {
		case 1:
			page = "GetAccCardInfo";
			data = RequestData.accCardInfo(helper.getAccNum(), "1");
			break;
		case 3:
			page = "GetRandomNumber";
			data = RequestData.randomNumber();
			break;
		default:
			page = "ReportLost";
			data = RequestData.reportLost(selectedCardNum, selectedStatus, password,
					randomNumber);
			break;
		}
		return helper.request(page, data);
	}

	/**
	 * 创建界面时的回调函数，子类要覆盖父类函数，必须先调用父类函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_lost);
		helper = new ActivityHelper(this);
		helper.setTitle(getString(R.string.report_lost_or_uncoupling));
		initViews();
	}

	/**
	 * 选中列表项后的回调函数
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes cards directly, which is the same list the adapter shows.
		HashMap<String, String> card = cards.get(position);
		selectedCardNum = card.get("CardAccNum");
		selectedStatus = card.get("CardStatusNum");
		helper.showPasswordCheck(this);
	}

	/**
	 * 恢复界面时的回调函数，子类要覆盖父类函数，必须先调用父类函数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the new request keeps the adapter from showing stale rows from an
		// earlier load until loadCards runs.
		cards.clear();
		adapter.notifyDataSetChanged();
		helper.startRequest(this, 1);
	}
}
