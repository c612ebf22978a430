/*
 * Recharges a wallet from a bound bank card or through an aggregate payment channel. The screen
 * keeps one list in displayItems: the chosen wallet at index 0, bound cards tagged Type 2, a Type
 * 3 row, aggregate pay types tagged Type 4 and a closing Type 5 row. Network work runs by request
 * code: shouldAccept sends the request for a code and onChange handles the same code, so codes 1,
 * 3, 4 and 5 must stay paired across both methods. After a successful payment this activity
 * registers with CallbackObservable, and update() finishes it when that observable notifies.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayAliPlatform;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.CcbPayWechatPlatform;
import com.ccb.ccbnetpay.platform.Platform;
import com.ccb.ccbnetpay.util.IPUtil;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BankIcons;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import app.adapter.RechargeAdapter;
import app.adapter.SplitDecoration;
import auth.AuthResultListener;
import app.pay.ErrorListener;
import app.pay.MessageListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BankTransfer extends BaseActivity implements View.OnClickListener, SelectionListener,
        MessageListener, AdapterView.OnItemClickListener, ErrorListener, CcbPayResultListener,
        AuthResultListener, Observer {
    private RechargeAdapter listAdapter;
    /**
     * displayItems is the adapter's backing list, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> boundCards, wallets, displayItems;
    /**
     * cardAccNum and walletNum come from the selected wallet, bankCardNum and isNeedPwd from the
     * chosen card, and bankCode and payChannel from onError; all are read when a payment request
     * is built.
     */
    private String epid, payChannel, bankCode, bankCardNum, cardAccNum, transferAmount, password,
            isNeedPwd, walletNum;
    private AppHelper requestClient;
    private int payMode = 0; // 0：初始，1：银行卡，2：第三方支付

    /**
     * After fingerprint success the stored password stands in for typed input, and request 3 sends
     * the card transfer.
     */
    @Override
    public void onSucceeded() {
        password = DataAccess.getPassword();
        requestClient.startRequestThread(this, 3);
    }

    @Override
    public void onSelect(int select) {
        // Both dialogs are closed first; a select value of 1 returns without showing the last
        // message.
        requestClient.dismissProgressDialog();
        dismissPopup();
        if (select == 1) {
            return;
        }
        requestClient.showLastMessage();
    }

    @Override
    public void onRetry() {
        // Resetting to 0 makes validatePayInput ask for a pay type again.
        payMode = 0;
    }

    @Override
    public void onError(String bankCode, String payChannel) {
        // Aggregate mode: the confirm button then sends request 5 with this bankCode and
        // payChannel and skips card authentication.
        payMode = 2;
        this.bankCode = bankCode;
        this.payChannel = payChannel;
    }

    @Override
    public void onChange(int type) {
        requestClient.dismissProgressDialog();
        Intent intent;
        switch (type) {
            case 1:
                refreshBoundCards();
                break;
            // Transfer succeeded: the card used becomes the saved default that refreshBoundCards
            // reads later, and the observer lets update() close this screen when
            // CallbackObservable notifies.
            case 3:
                dismissPopup();
                CallbackObservable.getInstance().addObserver(this);
                DataAccess.saveDefBankCard(bankCardNum);
                String req = getString(R.string.recharge_result);
                requestClient.openSuccessPage(req, getString(R.string.recharge_success));
                break;
            case 4:
                // Started with request code 1, so onActivityResult reloads the bound cards when
                // signing returns.
                intent = new Intent(this, SignBankCard.class);
                intent.putExtra("EPID", epid);
                startActivityForResult(intent, 1);
                break;
            case 5:
                // For this bank code shouldAccept has already launched the payment SDK through
                // startOtherWayPay, so OtherWayPay is not opened.
                if (bankCode.equals("000011")) {
                    break;
                }
                CallbackObservable.getInstance().addObserver(this);
                intent = new Intent(this, OtherWayPay.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean shouldAccept(int request) {
        // Returns whether the request for the given code was accepted; unknown codes return false.
        boolean flag;
        String info;
        switch (request) {
            case 1:
                info = ServiceRequests.queryEpidRecord(DataAccess.getAccNum(), epid);
                flag = requestClient.sendRequest("GetBindedBankCard", info);
                break;
            case 3:
                // The transfer needs a fresh random number; if GetRandomNumber fails, false is
                // returned and BankTransfer is never sent.
                info = ServiceRequests.queryRandomNumber();
                flag = requestClient.sendRequest("GetRandomNumber", info);
                if (!flag) {
                    break;
                }
                String randomNumber = requestClient.getRandomNumber();
                info = ServiceRequests.payByCard(DataAccess.getAccNum(), cardAccNum, epid,
                        bankCardNum, walletNum, transferAmount, password, randomNumber);
                flag = requestClient.sendRequest("BankTransfer", info);
                break;
            case 4:
                info = ServiceRequests.queryEpidInfo(DataAccess.getAccNum(), epid);
                flag = requestClient.sendRequest("GetSignableBank", info);
                break;
            case 5:
                info = ServiceRequests.createPaymentUrl(DataAccess.getAccNum(), epid, cardAccNum,
                        walletNum, transferAmount, bankCode, payChannel);
                flag = requestClient.sendRequest("lanmenixPayByOtherType", info);
                if (flag && bankCode.equals("000011")) {
                    startOtherWayPay();
                }
                break;
            default:
                flag = false;
        }
        return flag;
    }

    @Override
    public void onError() {
        showConfirmPopup(this);
    }

    @Override
    public void onMessage(String message) {
        password = message;
        requestClient.startRequestThread(this, 3);
    }

    @Override
    public void onCodeReceived(int which) {
        // Picking a bound card by index switches to card mode; the index must be valid in
        // boundCards.
        payMode = 1;
        HashMap<String, String> info = boundCards.get(which);
        bankCardNum = info.get("BankCardNum");
        isNeedPwd = info.get("IsNeedPwd");
    }

    @Override
    public void onAttemptFailed() {
    }

    /**
     * 为已绑定的银行卡设置图标和列表类型.
     */
    private void fillBankIcons() {
        for (HashMap<String, String> boundCard : boundCards) {
            String id = boundCard.get("CategoryID");
            String type = boundCard.get("BankType");
            // Icon holds the BankIcons id as a decimal string; Type 2 is how refreshBoundCards
            // later finds these rows to replace them.
            boundCard.put("Icon", BankIcons.getBankIcon(id, type) + "");
            boundCard.put("Type", "2");
        }
    }

    /**
     * 支付前判断输入是否有效.
     *
     * @return 支付输入是否有效.
     */
    private boolean validatePayInput() {
        int res;
        // Checks run in order pay mode, wallet, amount; only the first failing one is shown as a
        // toast. transferAmount must already be read from the adapter.
        if (payMode == 0) {
            res = R.string.choose_pay_type;
        } else if (walletNum == null) {
            res = R.string.choose_recharge_wallet;
        } else if (transferAmount.equals("")) {
            res = R.string.input_transfer_money;
        } else {
            return true;
        }
        requestClient.showToast(getString(res));
        return false;
    }

    /**
     * 读取已绑定的银行卡和充值钱包，并构建列表.
     */
    private void loadData() {
        // requestClient is created here, after onCreate built the adapter, and every later
        // callback uses it.
        requestClient = new AppHelper(this);
        setTitleText(getResources().getString(R.string.recharge));
        // Both lists must be filled before buildPayTypeList, which reads wallets and boundCards.
        requestClient.fillRequestResult("GetBindedBankCard", boundCards);
        requestClient.fillRequestResult("GetBankTransferWallet", wallets);
        buildPayTypeList();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 使用建行支付
     *
     * @param param 请求参数
     */
    private void payWithCcb(String param) {
        new CcbPayPlatform.Builder()
                .setActivity(this)
                .setListener(this)
                .setParams(param)
                .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                .build().pay();
    }

    /**
     * 使用支付宝支付
     *
     * @param param 请求参数
     */
    private void payWithAli(String param) {
        new CcbPayAliPlatform.Builder()
                .setActivity(this)
                .setListener(this)
                .setParams(param)
                .build().pay();
    }

    /**
     * 使用微信支付
     *
     * @param param 请求参数
     */
    private void payWithWechat(String param) {
        new CcbPayWechatPlatform.Builder()
                .setActivity(this)
                .setListener(this)
                .setParams(param)
                .build().pay();
    }

    /**
     * 创建缴费页面的支付方式列表
     */
    private void buildPayTypeList() {
        // Rows are added in display order. Example: one wallet, two cards and three aggregate
        // types give eight rows. selectWallet(0) needs at least one wallet and, with displayItems
        // still empty, only inserts.
        selectWallet(0);
        addBoundCards();
        HashMap<String, String> item = new HashMap<>();
        item.put("Type", "3");
        displayItems.add(item);
        addAggregatePayTypes();
        item = new HashMap<>();
        item.put("Type", "5");
        displayItems.add(item);
    }

    private void addBoundCards() {
        fillBankIcons();
        displayItems.addAll(boundCards);
    }

    /**
     * 向支付方式列表添加聚合支付的支付方式
     */
    private void addAggregatePayTypes() {
        ArrayList<HashMap<String, String>> payTypes = new ArrayList<>();
        requestClient.fillRequestResult("getPayTypeFromAggregate", payTypes);
        for (HashMap<String, String> item : payTypes) {
            // Each aggregate entry is tagged Type 4 and appended after the Type 3 row.
            item.put("Type", "4");
        }
        displayItems.addAll(payTypes);
    }

    /**
     * 选择充值钱包
     *
     * @param index 选中的下标
     */
    private void selectWallet(int index) {
        HashMap<String, String> selectedWallet = wallets.get(index);
        selectedWallet.put("Type", "1");
        // Index 0 holds the wallet row, so an existing one is replaced; its CardAccNum and
        // WalletNum become the values sent in payment requests.
        if (displayItems.size() != 0) {
            displayItems.remove(0);
        }
        displayItems.add(0, selectedWallet);
        cardAccNum = selectedWallet.get("CardAccNum");
        walletNum = selectedWallet.get("WalletNum");
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 开始支付验证.
     */
    private void startPayAuth() {
        AppHelper client = requestClient;
        // The fingerprint dialog is used only when the user enabled it, device status is 1 and the
        // API level is at least M.
        if (!DataAccess.isUseFingerPrintPay() || client.getDeviceStatus() != 1 ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A null IsNeedPwd or "0" means no card password is asked, so the plain confirm popup
            // is shown.
            boolean isNeedPsw = isNeedPwd != null && !isNeedPwd.equals("0");
            if (isNeedPsw) {
                showPopupWithTitle("银行卡密码", this);
            } else {
                showConfirmPopup(this);
            }
            return;
        }
        startFingerprintAuth(this);
    }

    /**
     * 刷新已绑定的银行卡.
     */
    private void refreshBoundCards() {
        boundCards.clear();
        requestClient.fillRequestResult("GetBindedBankCard", boundCards);
        bankCardNum = DataAccess.getDefBankCard();
        // A saved default of "0" means none is set, so the first card is taken; at least one bound
        // card is expected here.
        if (bankCardNum.equals("0")) {
            HashMap<String, String> firstCard = boundCards.get(0);
            bankCardNum = firstCard.get("BankCardNum");
            isNeedPwd = firstCard.get("IsNeedPwd");
        }
        fillBankIcons();
        ArrayList<HashMap<String, String>> needRemove = new ArrayList<>();
        // Rows without a Type are skipped; Type 2 rows are collected and removed after the loop,
        // since removing during iteration would throw ConcurrentModificationException.
        for (HashMap<String, String> item : displayItems) {
            String rawType = item.get("Type");
            if (rawType == null) {
                continue;
            }
            int type = Integer.parseInt(rawType);
            if (type == 2) {
                needRemove.add(item);
            }
        }
        displayItems.removeAll(needRemove);
        // New cards go back at index 1, right after the wallet row.
        displayItems.addAll(1, boundCards);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 通过其他方式支付.
     */
    private void startOtherWayPay() {
        String url = requestClient.getResultField("lanmenixPayByOtherType", "Url");
        // The Url field of the lanmenixPayByOtherType result gets the device IP appended as
        // CLIENTIP before reaching the SDK.
        url += "&CLIENTIP=" + IPUtil.getIPAddress();
        AppHelper.ignore(url);
        // Registered before the SDK opens so update() can finish this screen when
        // CallbackObservable notifies.
        CallbackObservable.getInstance().addObserver(this);
        // payChannel comes from onError and must be non-null here; any value other than the two
        // listed goes to payWithCcb.
        if (payChannel.equals("000002")) {
            payWithWechat(url);
        } else if (payChannel.equals("000001")) {
            payWithAli(url);
        } else {
            payWithCcb(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 returns from SignBankCard: request 1 fetches the cards again and onChange then
        // calls refreshBoundCards.
        if (requestCode == 1) {
            boundCards.clear();
            requestClient.showProgressDialog();
            requestClient.startRequestThread(this, 1);
        } else if (requestCode == 2) {
            // Code 2 returns from WalletChoose; a missing result or negative position keeps the
            // current wallet.
            if (data == null) {
                return;
            }
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            selectWallet(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_item_confirm_btn:
                hideKeyboard();
                transferAmount = listAdapter.getInputText();
                if (!validatePayInput()) {
                    return;
                }
                // Card payments send request 3 only after startPayAuth succeeds; aggregate
                // payments send request 5 at once.
                if (payMode == 1) {
                    startPayAuth();
                    return;
                }
                requestClient.showProgressDialog();
                requestClient.startRequestThread(this, 5);
                break;
            case R.id.recharge_item_wallet:
                // The chooser opens only with two or more wallets, since one is already shown.
                if (wallets.size() == 0 || wallets.size() == 1) {
                    String say = getString(R.string.no_recharge_wallet);
                    requestClient.showToast(say);
                    return;
                }
                Intent intent = new Intent(this, WalletChoose.class);
                intent.putExtra("Type", "GetBankTransferWallet");
                startActivityForResult(intent, 2);
                break;
            case R.id.recharge_item_other_group_bind:
                requestClient.showProgressDialog();
                requestClient.startRequestThread(this, 4);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        RecyclerView bankList = (RecyclerView) findViewById(R.id.recharge_list);
        boundCards = new ArrayList<>();
        wallets = new ArrayList<>();
        displayItems = new ArrayList<>();
        // The adapter shares displayItems, so every list change must be followed by
        // notifyDataSetChanged.
        listAdapter = new RechargeAdapter(this, displayItems);
        listAdapter.setClickListener(this);
        listAdapter.setListener(this);
        bankList.setLayoutManager(new LinearLayoutManager(this));
        bankList.setAdapter(listAdapter);
        bankList.addItemDecoration(new SplitDecoration(this));
        epid = getIntent().getStringExtra("EPID");
        // Runs last because it notifies the adapter built above.
        loadData();
    }

    /**
     * 支付失败时显示提示信息.
     * @param message 显示的提示信息
     */
    @Override
    public void onFailed(String message) {
        // Removing the observer keeps a later notification from finishing this screen after a
        // failed payment.
        CallbackObservable.getInstance().deleteObserver(this);
        requestClient.showToast(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        HashMap<String, String> data = boundCards.get(position);
        bankCardNum = data.get("BankCardNum");
        isNeedPwd = data.get("IsNeedPwd");
    }

    @Override
    public void onSuccess(Map<String, String> ignore) {
        // SDK payment succeeded: same success page as card case 3, but no default card is saved.
        CallbackObservable.getInstance().addObserver(this);
        String result = getString(R.string.recharge_result);
        requestClient.openSuccessPage(result, getString(R.string.recharge_success));
    }

    @Override
    public void update(Observable obs, Object ignore) {
        // Unregisters first so the singleton drops this activity, then closes it.
        obs.deleteObserver(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers the case where update() never ran, so CallbackObservable holds no reference to a
        // destroyed activity.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
