/*
 * Runs an account-closing refund to a bank card through four numbered request steps that share
 * onCommunication, onSucceed and onFailed. onResume runs step 1 to load refund cards, and success
 * selects the first card. Confirm requires a selected card and then opens the password dialog; its
 * result starts step 4, whose success starts step 2, the refund request itself. Step 3 fetches the
 * binding address and opens SignBankCard, and the next onResume reloads the cards. After a refund,
 * the activity observes CallbackObservable and finishes on its next notification.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class Refundment extends Activity implements DialogInterface.OnKeyListener,
		View.OnClickListener, AdapterView.OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener,
		Observer {

	private ActivityHelper request;

	/**
	 * Set from the password dialog and sent as a field of the step 2 request.
	 */
	private String randomNumber;
	// 退款银行卡号
	private String cardNum;

	// 选择退款银行卡方式的弹窗
	private ChooseDialog bankCardPopup;

	// 已绑定退款银行卡布局
	private LinearLayout bankCardLayout;
	private TextView bankCardNumView;
	private ImageView bankIconView;
	// 未绑定退款银行卡提示文本框
	private TextView bindView;

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			this.finish();
			return true;
		}

		return false;
	}

	@Override
	public void onPasswordComplete(String password) {
		// Step 4's success handler only starts step 2 and reads nothing from the "GetRandomNumber"
		// response.
		randomNumber = password;
		// 获取随机码
		request.startStep(this, 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refundment_confirm:
			// With no card loaded, this stops the flow before the password dialog opens.
			if (cardNum == null) {
				// 请选择退款银行卡
				request.showToast("请选择退款银行卡");
				return;
			}
			// 验证密码
			request.showPasswordDialog(this);
			break;
		case R.id.refundment_bank_card:
			// 弹出选择银行卡的对话框
			showBankCardPopup();
			break;
		case R.id.refundment_bind:
			request.showProgress();
			// 获取绑定地址
			request.startStep(this, 3);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup rows are built in the same order as the "GetRefBankCard" list, so the position
		// indexes that list directly.
		selectBankCard(position);

		bankCardPopup.dismiss();
	}

	@Override
	public void onSucceed(int step) {
		switch (step) {
		case 1:// 获取退款银行卡列表
			request.hideProgress();
			// Called before the visibility check; selectBankCard returns early on an empty list,
			// leaving cardNum as it was.
			selectBankCard(0);
			ArrayList<HashMap<String, String>> cards = new ArrayList<HashMap<String, String>>();
			request.getResponseList("GetRefBankCard", cards);
			// An empty card list shows the bind prompt and hides the card layout.
			setBankCardVisible(cards.size() > 0);
			break;
		case 2:// 销户退款
			// Registered only after a submitted refund. A later CallbackObservable notification finishes
			// this screen through update. Observable ignores a repeated addObserver for the same
			// observer.
			Observable obs = CallbackObservable.getInstance();
			obs.addObserver(this);
			request.showMessageDialog("销户退款", "销户退款申请已经提交");
			request.dismissDialog();
			break;
		case 3:// 获取绑定地址
			Intent intent = new Intent(this, SignBankCard.class);
			// The extra passes the same endpoint name that step 3 just posted.
			intent.putExtra("address", "GetRefBank");
			startActivity(intent);
			break;
		case 4:// 获取随机码
			request.startStep(this, 2);
			break;
		}
	}

	@Override
	public void onFailed(int step) {
		// Every failure clears the progress and the dialog. A step 4 failure shows the error and
		// does not reach step 2.
		request.hideProgress();
		request.dismissDialog();
		switch (step) {
		case 1:
			setBankCardVisible(false);
			break;
		case 2:
		case 3:
		case 4:
			request.showError();
			break;
		}
	}

	@Override
	public boolean onCommunication(int step) {
		// Each step chooses its endpoint and XML body here; an unknown step returns false without
		// posting.
		String URI = null;
		String xml = null;

		switch (step) {
		case 1:
			xml = RequestBuilder.buildRefBankCardQuery(request.getAccount());
			URI = "GetRefBankCard";
			break;
		case 2:
			// Step 2 uses cardNum and randomNumber as they stand when the request is built, so
			// both must be set beforehand.
			xml = RequestBuilder.buildRefundmentRequest(request.getAccount(), cardNum,
					randomNumber, request.getTerminalId());
			URI = "AccRefundment";
			break;
		case 3:
			xml = RequestBuilder.buildRefBankQuery(request.getAccount());
			URI = "GetRefBank";
			break;
		case 4:
			xml = RequestBuilder.buildRandomNumberRequest();
			URI = "GetRandomNumber";
			break;
		default:
			return false;
		}

		// The URI names match the keys read back through getResponseList in onSucceed and
		// selectBankCard.
		return request.postRequest(URI, xml);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.refundment);
		request = new ActivityHelper(this);
		request.setTitleText("销户退款");

		Button confirmBtn = (Button) this.findViewById(R.id.refundment_confirm);

		TextView nameView = (TextView) findViewById(R.id.refundment_name);
		TextView perCodeView = (TextView) findViewById(R.id.refundment_per_code);

		bankCardLayout = (LinearLayout) findViewById(R.id.refundment_bank_card);
		bankCardNumView = (TextView) findViewById(R.id.refundment_bank_card_num);
		bankIconView = (ImageView) findViewById(R.id.refundment_bank_icon);
		bindView = (TextView) findViewById(R.id.refundment_bind);

		confirmBtn.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		bindView.setOnClickListener(this);

		// 设置姓名和证件号码
		nameView.setText(request.getResponseField("AccountLogin", "AccName"));
		perCodeView.setText(request.getResponseField("AccountLogin", "PersonID"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the card list and selection are refreshed after SignBankCard
		// returns.
		request.showProgress();
		// 获取退款银行卡列表
		request.startStep(this, 1);
	}

	@Override
	protected void onDestroy() {
		// Removes the observer registered in step 2, so a later notification does not reach a
		// destroyed activity.
		CallbackObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification closes the screen, whatever data it carries.
		Refundment.this.finish();
	}

	// 弹出选择银行卡的对话框
	private void showBankCardPopup() {
		// The popup is rebuilt on each tap from the latest stored card list, so it shows the cards
		// loaded by the last step 1.
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// 填充银行卡列表
		ArrayList<HashMap<String, String>> bankCardData = new ArrayList<HashMap<String, String>>();
		request.getResponseList("GetRefBankCard", bankCardData);
		for (HashMap<String, String> item : bankCardData) {
			HashMap<String, String> cardItem = new HashMap<String, String>();
			for (String key : item.keySet()) {
				String value = item.get(key);
				// Only BankCardNum is cut to its last four characters; every other key is copied
				// unchanged.
				if (key.equals("BankCardNum"))
					// 取卡号后4位
					value = value
							.substring(value.length() - 4, value.length());

				cardItem.put(key, value);
			}
			// 填充银行卡图标
			fillCardIcon(cardItem);
			items.add(cardItem);
		}
		bankCardPopup = new ChooseDialog(this, "选择退款银行卡",
				R.layout.bank_card_item, items, new String[] { "Icon",
						"BankCardNum" }, new int[] {
						R.id.bank_card_item_icon, R.id.bank_card_item_value },
				this);
	}

	// 填充银行卡图标
	private void fillCardIcon(HashMap<String, String> card) {
		String icon;
		// Unknown CategoryID values return without adding Icon, so that row shows no image.
		switch (card.get("CategoryID")) {
		case "1":// 中国银行
			icon = "" + R.drawable.boc;
			break;
		case "2":// 工商银行
			icon = "" + R.drawable.icbc;
			break;
		case "3":// 建设银行
			icon = "" + R.drawable.cbc;
			break;
		case "6":// 邮政储蓄
			icon = "" + R.drawable.psbc;
			break;
		case "8":
			icon = "" + R.drawable.bog;
			break;
		default:
			return;
		}

		card.put("Icon", icon);
	}

	// 设置银行卡布局是否可见
	private void setBankCardVisible(boolean visible) {
		if (visible) {
			bankCardLayout.setVisibility(View.VISIBLE);
			bindView.setVisibility(View.GONE);
		}
		else {
			bindView.setVisibility(View.VISIBLE);
			bankCardLayout.setVisibility(View.GONE);
		}
	}

	// 设置银行卡图标
	private void setBankLogo(String logoID) {
		// Uses the same CategoryID-to-drawable mapping as fillCardIcon; other values keep the
		// previous image.
		switch (logoID) {
		case "1":
			bankIconView.setImageResource(R.drawable.boc);
			break;
		case "2":
			bankIconView.setImageResource(R.drawable.icbc);
			break;
		case "3":
			bankIconView.setImageResource(R.drawable.cbc);
			break;
		case "6":
			bankIconView.setImageResource(R.drawable.psbc);
			break;
		case "8":
			bankIconView.setImageResource(R.drawable.bog);
			break;
		}
	}

	// 选择某一张银行卡
	private void selectBankCard(int index) {
		ArrayList<HashMap<String, String>> bankCardData = new ArrayList<HashMap<String, String>>();
		request.getResponseList("GetRefBankCard", bankCardData);
		// The card list is read again here, so the index refers to the latest stored response.
		if (bankCardData .size() <= 0)
			return;

		// 获取卡号
		HashMap<String, String> data = bankCardData.get(index);
		// The full number is kept for the step 2 request, and the view shows only its last four
		// digits.
		cardNum = data.get("BankCardNum");
		// 显示卡号后4位
		bankCardNumView.setText(cardNum.substring(cardNum.length() - 4));
		// 设置银行卡图标
		setBankLogo(data.get("CategoryID"));
	}
}
