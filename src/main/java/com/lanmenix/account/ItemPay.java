/*
 * Collects a fee-item payment. onCreate shows account, item and limit data from the intent and
 * helper, and selects the first transfer-out wallet. A submit click validates the amount and asks
 * helper for authorization, and onPasswordComplete stores the resulting code and starts a
 * three-step chain. In that chain onSucceed starts each next request and onCommunication builds
 * its message by id: 1 fetches a random number, 2 pays with it, and 3 saves the payment account
 * number to personalisation. After step 2 succeeds the activity observes CallbackObservable, and
 * its update finishes the screen.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.WalletPopup;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/***
 * 收费项目缴费Activity
 */
public class ItemPay extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener, Observer {
    // 交易金额
    private String payMoney;
    // 缴费户号
    private String accNum;
    // 支付钱包号
    private String walletNum;
    // 钱包对应卡号
    private String cardAccNum;
    // 收费项目编号
    private String itemNum;
    // 随机序列号
    private String randomNumber;
    // 钱包列表
    private ArrayList<HashMap<String, String>> walletList;

    // 支付额度限制类型
    private String limitMode;
    // 支付额度限制金额
    private String limitMoney;

    // 钱包弹出列表
    private WalletPopup walletPopup;
    // 当前支付授权码
    private String authCode;

    /**
     * Shared network helper: it titles the screen, reads values and lists, shows messages, and
     * runs the numbered requests that call back onCommunication, onSucceed and onFailed.
     */
    private ServerRequest helper;
    private MoneyEditText moneyEdit;
    private TextView walletText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_pay);

        // 初始化请求网络帮助类
        helper = new ServerRequest(this);
        helper.setTitle("\u9879\u76ee\u7f34\u8d39");
        Intent intent = getIntent();

        TextView merchantText = (TextView) findViewById(R.id.item_pay_merchant);
        TextView nameText = (TextView) findViewById(R.id.item_pay_name);
        TextView balanceText = (TextView) findViewById(R.id.item_pay_balance);
        TextView userNameText = (TextView) findViewById(R.id.item_pay_user_name);
        walletText = (TextView) findViewById(R.id.item_pay_wallet);

        // Balance and name are read from helper under GetPayAccInfo, not from the intent.
        balanceText.setText(helper.getValue("GetPayAccInfo", "Money"));// 账户余额
        userNameText.setText(helper.getValue("GetPayAccInfo", "Name"));// 用户姓名

        merchantText.setText(intent.getStringExtra("BusinessName"));// 商家名称
        nameText.setText(intent.getStringExtra("ItemName"));// 收费项名称
        // itemNum and accNum, read below, feed both the payment message and the personalisation
        // key of request 3.
        itemNum = intent.getStringExtra("ItemNum");// 收费项编号
        moneyEdit = (MoneyEditText) findViewById(R.id.item_pay_money);

        Button submitButton = (Button) findViewById(R.id.item_pay_submit);
        submitButton.setOnClickListener(this);

        accNum = intent.getStringExtra("AccNum");// 缴费户号
        TextView accNumText = (TextView) findViewById(R.id.item_pay_input);
        accNumText.setText(accNum);

        // 额度限制模式
        limitMode = intent.getStringExtra("LimitMode");
        // 限制额度的金额 若LimitMode为3，则LimitMoney为固定金额(金额框不可编辑)
        limitMoney = intent.getStringExtra("LimitMoney");
        // Must run after moneyEdit is assigned, because mode "3" writes the fixed amount into it
        // and disables it.
        setupLimitView();

        // 获取Wallet列表
        walletList = new ArrayList<HashMap<String, String>>();
        // Each wallet map needs WalletNum, CardAccNum, CardName and WalletName; fillWalletIcons
        // then adds Icon to each.
        helper.fillList("GetTransferOutWallet", walletList);
        fillWalletIcons();
        if (walletList.size() > 0) {
            // 设置默认钱包
            fillWalletIcons();
            // With at least one wallet, index 0 becomes the default so walletNum and cardAccNum
            // are set before any submit; with none they stay null and onClick refuses to submit.
            showSelectedWallet(0);
        }
        walletText.setOnClickListener(this);

    }

    /**
     * 设置额度限制文本框
     */
    private void setupLimitView() {
        LinearLayout limitLayout = (LinearLayout) findViewById(R.id.item_pay_limit);
        TextView prompt = (TextView) findViewById(R.id.item_pay_limit_promt);
        TextView money = (TextView) findViewById(R.id.item_pay_limit_money);

        // LimitMode must be present, since switching on a null String throws NullPointerException;
        // values outside "0" to "3" leave the limit row with its layout defaults.
        switch (limitMode) {
            case "0":
                limitLayout.setVisibility(View.GONE);
                break;
            case "1":
                prompt.setText("\u6700\u5927\u7f34\u8d39\u91d1\u989d");
                money.setText(limitMoney);
                break;
            case "2":
                prompt.setText("\u6700\u5c0f\u7f34\u8d39\u91d1\u989d");
                money.setText(limitMoney);
                break;
            case "3":
                prompt.setText("\u56fa\u5b9a\u7f34\u8d39");
                money.setText(limitMoney);
                // In fixed mode the limit row is hidden and the amount box shows limitMoney
                // read-only, so the submitted payMoney is that fixed amount.
                limitLayout.setVisibility(View.GONE);
                moneyEdit.setText(limitMoney);
                moneyEdit.setEnabled(false);
                break;
        }
    }

    /**
     * 检查额度是否超出限制
     *
     * @return 若交易金额[超出/小于]额度限制，则返回false；否则返回true
     */
    private boolean checkPayAmount() {
        // Only modes "1" and "2" can reject, and "0" and "3" fall through to true. Example: mode
        // "1" with limitMoney "100" and payMoney "150.5" compares 150.5 > 100, shows the exceed
        // message ending in 100, and returns false; a payMoney of "100" passes because the bound
        // itself is allowed.
        switch (limitMode) {
            case "1"://最大值
                if (Float.parseFloat(payMoney) > Float.parseFloat(limitMoney)) {
                    helper.showMessage(new StringBuilder().append(getString(R.string.payment_money_can_not_exceed)).append(limitMoney).toString());
                    return false;
                }
                break;
            case "2"://最小值
                if (Float.parseFloat(payMoney) < Float.parseFloat(limitMoney)) {
                    helper.showMessage(new StringBuilder().append(getString(R.string.payment_money_can_not_less)).append(limitMoney).toString());
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 填充钱包图标
     */
    private void fillWalletIcons() {
        for (HashMap<String, String> map : walletList) {
            // Stores the drawable resource id as a decimal string under Icon: CardAccNum "0" gets
            // the main-card icon and any other value the vice-card icon. CardAccNum must be
            // non-null in every map, or equals throws.
            map.put("Icon", map.get("CardAccNum").equals("0") ? "" + R.drawable.main_card_wallet_icon : "" + R.drawable.vice_card_wallet_icon);
        }
    }

    /**
     * 显示并缓存当前所选钱包
     *
     * @param position 钱包位置（位于walletList内）
     */
    private void showSelectedWallet(int position) {
        HashMap<String, String> walletMap = walletList.get(position);
        // Caches the wallet and card numbers that request 2 sends, so the last selection is the
        // one paid from.
        walletNum = walletMap.get("WalletNum");
        cardAccNum = walletMap.get("CardAccNum");
        // The label takes the form "CardName | WalletName".
        String walletName = walletMap.get("CardName") + " | " + walletMap.get("WalletName");
        walletText.setText(walletName);
    }

    @Override
    public void onPasswordComplete(String authCode) {
        this.authCode = authCode;
        // The code is read only when request 2 builds its message; request 1 runs first to fetch
        // the random number.
        helper.startRequest(this, 1);
    }

    @Override
    public void onSucceed(int accessID) {
        switch (accessID) {
            case 1:
                // The random number must be saved before request 2 starts, because onCommunication
                // reads it when building PayFeeItem.
                randomNumber = helper.getRandomNumber();
                helper.startRequest(this, 2);
                break;
            case 2:
                helper.startRequest(this, 3);
                // Registered only after the payment succeeds, so update finishes this screen when
                // CallbackObservable notifies.
                CallbackObservable.getInstance().addObserver(this);
                helper.showResult("\u9879\u76ee\u7f34\u8d39", "\u7f34\u8d39\u6210\u529f");
                helper.dismissAuthorization();
                break;
            case 3:
                // Success of request 3 needs no follow-up, because the payment result is already
                // shown.
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int accessID) {
        // A failure of request 3 is silent because the payment has already succeeded; a failure of
        // 1 or 2 closes the authorization and shows helper's error.
        if (accessID != 3) {
            helper.dismissAuthorization();
            helper.showError();
        }
    }

    @Override
    public boolean onCommunication(int accessID) {
        // 请求消息
        String message;

        switch (accessID) {
            case 1:
                message = RequestBuilder.buildGetRandomNumber();
                return helper.execute("GetRandomNumber", message);
            case 2:
                message = RequestBuilder.buildPayFeeItem(helper.getAccNum(), itemNum, accNum, payMoney, walletNum, cardAccNum, authCode, "imei", "seed", "code", randomNumber);
                return helper.execute("PayFeeItem", message);
            case 3:
                // Saves accNum under a key built from itemNum; for example, itemNum "17" gives
                // "2_17_networkaccnum".
                message = RequestBuilder.buildUpdateAccPersonalise(helper.getAccNum(), "2_" + itemNum + "_networkaccnum", accNum);
                return helper.execute("UpdateAccPersonalise", message);
        }
        // Unknown ids build no message and return false.
        return false;
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.item_pay_submit) {
            // Checks run in order: empty, then zero, then no wallet, then limit, and only a value
            // that passes all four asks for authorization. An amount such as "0.00" parses to 0
            // and is refused.
            payMoney = moneyEdit.getText().toString();
            if (payMoney.equals("")) {
                helper.showMessage(getString(R.string.please_input_payment_money));
            } else if (Float.parseFloat(payMoney) == 0) {
                helper.showMessage(getString(R.string.payment_money_can_not_be_0));
            } else if (walletList.size() == 0) {
                helper.showMessage(getString(R.string.no_payment_wallet));
            } else {
                if (!checkPayAmount()) return;
                helper.requestAuthorization(this);
            }
        } else if (buttonId == R.id.item_pay_wallet) {
            // Builds a new popup on every wallet click, with this activity as its item listener so
            // onItemClick receives the chosen position; the field keeps it so that click can
            // dismiss it.
            walletPopup = new WalletPopup(this, walletList, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Updates the cached wallet before closing the popup, which is dismissed only if it exists
        // and is showing.
        showSelectedWallet(position);
        if (walletPopup != null && walletPopup.isShowing()) {
            walletPopup.dismiss();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unregisters first so CallbackObservable no longer holds or notifies the finished activity.
        observable.deleteObserver(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also removes the observer in case the activity is destroyed before update runs; deleting
        // an observer that is not registered does nothing.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
