/*
 * Lets the user pick at most one wallet and at most one transaction type, then returns that choice
 * to the calling activity. onCreate fills two RecyclerViews through FilterAdapter: wallets come
 * from the rows the helper gives for GetWalletMoney, and types are four fixed entries. Each
 * checkbox click goes through selectExclusive, which unchecks the previous box in the same group,
 * and the group's listener stores either the chosen wallet's numbers or a derived type number. The
 * confirm button packs the three stored fields into the result Intent, and a group left unselected
 * is sent as null.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lanmenix.adapter.FilterAdapter;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DealFilter extends Activity implements View.OnClickListener {
	private ServerRequest helper;
	private ArrayList<HashMap<String, String>> typeList;
	private ArrayList<HashMap<String, String>> walletList;
	private CheckBox selectedType;
	private CheckBox selectedWallet;
	/**
	 * walletNum, cardAccNum and typeNum are what onClick returns; each stays null while its group
	 * has nothing checked.
	 */
	private String walletNum;
	private String cardAccNum;
	private String typeNum;

	/**
	 * Order matters: TypeCheckListener turns a list position into a type number, so reordering
	 * these entries changes the number each label sends.
	 */
	private void loadTypes() {
		HashMap<String, String> consume = new HashMap<>();
		consume.put("TypeName", getString(R.string.consume));
		typeList.add(consume);
		HashMap<String, String> recharge = new HashMap<>();
		recharge.put("TypeName", getString(R.string.recharge));
		typeList.add(recharge);
		HashMap<String, String> subsidy = new HashMap<>();
		subsidy.put("TypeName", getString(R.string.subsidy));
		typeList.add(subsidy);
		HashMap<String, String> transfer = new HashMap<>();
		transfer.put("TypeName", getString(R.string.transfer));
		typeList.add(transfer);
	}

	/**
	 * Returns whether newCheckBox ends up checked. When it does, a different previously selected
	 * box is unchecked, so each group keeps one box on. Unchecking the same box again returns
	 * false, so the caller clears that group's selection.
	 */
	private boolean selectExclusive(CheckBox newCheckBox, CheckBox oldCheckBox) {
		boolean status;
		if (newCheckBox.isChecked()) {
			if (oldCheckBox != null && !newCheckBox.equals(oldCheckBox)) {
				oldCheckBox.setChecked(false);
			}
			status = true;
		} else {
			status = false;
		}
		return status;
	}

	/**
	 * Fills walletList in place and returns the same list, so the adapter and WalletCheckListener
	 * index identical rows.
	 */
	private ArrayList<HashMap<String, String>> loadWallets() {
		helper.getRows("GetWalletMoney", walletList);
		helper.prepareWalletList(walletList, false);
		return walletList;
	}

	/**
	 * Only the confirm button registers this listener. It returns RESULT_OK even when nothing is
	 * selected.
	 */
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("WalletNum", walletNum);
		data.putExtra("CardAccNum", cardAccNum);
		data.putExtra("TypeNum", typeNum);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_filter);
		helper = new ServerRequest(this);
		helper.setTitleText(getString(R.string.filter));
		RecyclerView walletView = (RecyclerView) findViewById(R.id.my_deal_filter_wallet);
		RecyclerView typeView = (RecyclerView) findViewById(R.id.my_deal_filter_type);
		Button confirmButton = (Button) findViewById(R.id.my_deal_filter_confirm);
		confirmButton.setOnClickListener(this);
		typeList = new ArrayList<>();
		walletList = new ArrayList<>();
		loadTypes();
		FilterAdapter walletAdapter = new FilterAdapter(this, loadWallets(), R.layout.deal_filter_item,
				new String[]{"WalletName"}, new int[]{R.id.my_deal_filter_item_cb});
		FilterAdapter typeAdapter = new FilterAdapter(this, typeList, R.layout.deal_filter_item, new String[]{"TypeName"},
				new int[]{R.id.my_deal_filter_item_cb});
		// Wallets are laid out three per row and types four per row, so the four fixed types fit
		// on one row.
		StaggeredGridLayoutManager walletLayout = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
		GridLayoutManager typeLayout = new GridLayoutManager(this, 4);
		walletView.setAdapter(walletAdapter);
		walletView.setLayoutManager(walletLayout);
		typeView.setAdapter(typeAdapter);
		typeView.setLayoutManager(typeLayout);
		walletAdapter.setOnClickedListener(new WalletCheckListener());
		typeAdapter.setOnClickedListener(new TypeCheckListener());
	}

	private class WalletCheckListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CheckBox newCheckBox = (CheckBox) v;
			if (selectExclusive(newCheckBox, selectedWallet)) {
				// The tag is read as the item's position in walletList, which the wallet numbers
				// are then taken from.
				int position = (int) v.getTag();
				HashMap<String, String> wallet = walletList.get(position);
				walletNum = wallet.get("WalletNum");
				cardAccNum = wallet.get("CardAccNum");
			} else {
				walletNum = null;
				cardAccNum = null;
			}
			// Recorded even when the box was unchecked, so the next click in this group compares
			// against the last box touched.
			selectedWallet = newCheckBox;
		}
	}

	private class TypeCheckListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CheckBox newCheckBox = (CheckBox) v;
			if (selectExclusive(newCheckBox, selectedType)) {
				int position = (int) v.getTag();
				// 由标签换算出交易类型编号
				position = position * -1 - 2;
				typeNum = String.valueOf(position);
			} else {
				typeNum = null;
			}
			selectedType = newCheckBox;
		}
	}
}
