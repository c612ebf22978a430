/*
 * Lets the user withdraw money from a wallet to one of their bound bank cards. initViews reads
 * wallet figures from the starting intent and the bound-card list from netHelper, gives each card
 * an icon and shows the first card. Tapping the bank area opens a chooser that swaps the shown
 * card. Next is enabled only for a non-empty amount no larger than the balance; it starts
 * authentication. The entered code starts a request that fetches a random number and then posts
 * the withdrawal. On success the remaining balance and limits are computed locally and passed to
 * WithdrawSuccess.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class Withdraw extends Activity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener, Observer {
	/**
	 * Bound cards as string maps. loadBankIcon adds an "Icon" key holding a drawable id as text,
	 * which showCard and the chooser's "Icon" column read back.
	 */
	private ArrayList<HashMap<String, String>> bankCards;
	private ChooseDialog bankPopup;
	private ServerRequest netHelper;
	private LinearLayout balanceArea;
	private TextView tailNumView, msgView;
	private MoneyEditText moneyInput;
	private Button nextButton;
	private ImageView bankIcon;
	/**
	 * Wallet figures arrive as strings from the intent. walletMoney, dayLeft and monthLeft are
	 * parsed as floats in afterTextChanged and onSucceed, so they must hold numbers. amount and
	 * authCode are set in onPasswordComplete before the request that reads them.
	 */
	private String walletName, walletMoney, dayLeft, authCode, monthLeft,
			bankCardNum, cardAccNum, walletNum, amount, bankType;

	/**
	 * Maps a category id to a bank drawable, and unknown ids give 0. For category "8" the name
	 * also decides: a name containing 甘肃 gives R.drawable.bog, and any other "8" gives 0.
	 */
	private int getBankCardIcon(String categoryId, String bankName) {
		int icon = 0;
		switch (categoryId) {
		case "1":
			icon = R.drawable.boc;
			break;
		case "2":
			icon = R.drawable.icbc;
			break;
		case "3":
			icon = R.drawable.cbc;
			break;
		case "4":
			icon = R.drawable.abc;
			break;
		case "5":
			icon = R.drawable.bocom;
			break;
		case "6":
			icon = R.drawable.psbc;
			break;
		case "8":
			if (bankName.contains("甘肃")) {
				icon = R.drawable.bog;
			}
			break;
		default:
			break;
		}
		return icon;
	}

	/**
	 * 加载银行图标
	 */
	private void loadBankIcon() {
		for (HashMap<String, String> records : bankCards) {
			int iconId = getBankCardIcon(records.get("CategoryID"),
					records.get("BankType"));
			// Stored as text, e.g. "0" for no match, so the map stays String-to-String; showCard
			// parses it back with Integer.parseInt.
			records.put("Icon", iconId + "");
		}
	}

	/**
	 * 实例化控件
	 */
	private void initViews(Intent intent) {
		netHelper = new ServerRequest(this);
		netHelper.setTitle(getResources().getString(R.string.withdraw));
		// The list passed in is expected to be filled here. The icon pass and
		// showCard(bankCards.get(0)) below read it right away, so at least one bound card is
		// assumed.
		netHelper.getList("GetBindedBankCard", bankCards);
		loadBankIcon();
		balanceArea = (LinearLayout) findViewById(R.id.with_draw_balance_area);
		TextView walletNameTextView = (TextView) findViewById(R.id.with_draw_wallet_name);
		TextView walletMoneyTextView = (TextView) findViewById(R.id.with_draw_wallet_money);
		TextView oneLimitTextView = (TextView) findViewById(R.id.with_draw_one_limit);
		TextView dayLimitTextView = (TextView) findViewById(R.id.with_draw_day_limit);
		nextButton = (Button) findViewById(R.id.with_draw_next);
		tailNumView = (TextView) findViewById(R.id.with_draw_tail_num);
		bankIcon = (ImageView) findViewById(R.id.with_draw_bank_card);
		msgView = (TextView) findViewById(R.id.with_draw_msg);
		moneyInput = (MoneyEditText) findViewById(R.id.with_draw_money);
		// Every edit runs afterTextChanged, which decides whether the next button is enabled.
		moneyInput.addTextChangedListener(this);

		walletName = intent.getStringExtra("WalletName");
		walletNameTextView.setText(walletName);
		walletMoney = intent.getStringExtra("WalletMoney");
		cardAccNum = intent.getStringExtra("CardAccNum");
		walletNum = intent.getStringExtra("WalletNum");
		monthLeft = intent.getStringExtra("MonthLeft");
		walletMoneyTextView.setText(walletMoney);
		oneLimitTextView.setText(intent.getStringExtra("OneLimit"));
		dayLeft = intent.getStringExtra("DayLeft");
		dayLimitTextView.setText(dayLeft);
		showCard(bankCards.get(0));
	}

	/**
	 * 改变选择银行卡
	 * 
	 * @param card
	 *            选择的银行卡信息
	 */
	private void showCard(HashMap<String, String> card) {
		bankCardNum = card.get("BankCardNum");
		// Shows the last four digits: for "6222021234567890", length 16, substring(12) gives
		// "7890". A number shorter than four characters makes substring throw.
		tailNumView.setText(bankCardNum.substring(bankCardNum.length() - 4));
		bankIcon.setImageResource(Integer.parseInt(card.get("Icon")));
		bankType = card.get("BankType");
	}

	@Override
	public void onPasswordComplete(String code) {
		// The code and the amount are both captured now, because onCommunication and onSucceed
		// read these fields rather than the input box.
		this.authCode = code;
		amount = moneyInput.getText().toString();
		netHelper.startLoadingRequest(this);
	}

	@Override
	public void onSucceed(int requestTag) {
		netHelper.dismissAuthWindow();
		Intent intent = new Intent(this, WithdrawSuccess.class);
		intent.putExtra("Money", amount);
		intent.putExtra("WalletName", walletName);
		intent.putExtra("BankName", bankType);
		intent.putExtra("BankCardNum", tailNumView.getText());
		// Balances are recomputed locally by float subtraction: balance "100.5" minus amount "20"
		// yields "80.5". The same subtraction is applied to dayLeft and monthLeft.
		float amountFloat = Float.parseFloat(amount);
		intent.putExtra("WalletMoney",
				(Float.parseFloat(walletMoney) - amountFloat) + "");
		intent.putExtra("DayLeft", (Float.parseFloat(dayLeft) - amountFloat)
				+ "");
		intent.putExtra("MonthLeft",
				(Float.parseFloat(monthLeft) - amountFloat) + "");
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Empty input disables next. An amount above the balance, e.g. 60 against "50", shows
		// msgView in place of the balance area. An amount equal to the balance is accepted.
		if (editable.toString().equals("")) {
			nextButton.setEnabled(false);
		} else if (Float.parseFloat(editable.toString()) > Float
				.parseFloat(walletMoney)) {
			msgView.setVisibility(View.VISIBLE);
			balanceArea.setVisibility(View.GONE);
			nextButton.setEnabled(false);
		} else {
			msgView.setVisibility(View.GONE);
			balanceArea.setVisibility(View.VISIBLE);
			nextButton.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onFailed(int requestTag) {
		netHelper.dismissAuthWindow();
		netHelper.showErrorMsg();
	}

	@Override
	public boolean onCommunication(int requestTag) {
		String request = RequestBuilder.buildRandomNumber();
		// The random number must be fetched first, since the withdraw request below embeds
		// netHelper.getRandomNumber(). If this post fails, no withdrawal is sent.
		if (!netHelper.post("GetRandomNumber", request)) {
			return false;
		}
		request = RequestBuilder.buildWithdraw(netHelper.getAccNum(), bankCardNum,
				cardAccNum, walletNum, amount, "2", authCode,
				netHelper.getRandomNumber());
		return netHelper.post("Withdraw", request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.with_draw_next:
			netHelper.startAuth(this);
			break;
		case R.id.with_draw_all_money:
			// Fills in the whole balance and puts the cursor at its end. The text change also runs
			// afterTextChanged.
			moneyInput.setText(walletMoney);
			moneyInput.setSelection(walletMoney.length());
			break;
		case R.id.with_draw_bank_area:
			// The chooser lists each card's Icon and BankType and reports a pick to onItemClick,
			// which dismisses it through this bankPopup.
			bankPopup = new ChooseDialog(Withdraw.this,
					getString(R.string.choose_bank),
					R.layout.sign_bank_choose, bankCards, new String[] { "Icon",
							"BankType" }, new int[] {
							R.id.sign_bank_choose_icon,
							R.id.sign_bank_choose_name }, this);
			break;
		case R.id.with_draw_clear:
			moneyInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		bankCards = new ArrayList<HashMap<String, String>>();
		initViews(getIntent());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showCard(bankCards.get(position));
		bankPopup.dismiss();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void update(Observable observable, Object data) {
		// Stops observing before finishing, so the observable keeps no reference to the closed
		// activity.
		observable.deleteObserver(this);
		finish();
	}
}
