/*
 * Shows one wallet's balance and starts recharge, transfer and withdraw flows for it, each run as
 * a numbered server task. The ids 1–4 passed to startTask or startSilentTask are the ids handled
 * in onCommunication, onSucceed and onFailed. Recharge and transfer open a child screen for
 * result, and any return from one starts task 3, which re-reads the balance. Wallet identity
 * throughout is the pair of WalletNum and CardAccNum taken from the launching intent.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.MessageDialog;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.util.WalletStore;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountBalance extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnCommunicationListener {

    /**
     * Runs the numbered tasks and keeps their named results, which later steps read back by
     * request name.
     */
    private ServerRequest requestClient;
    private TextView moneyView;
    private String walletNum, cardAccNum;
    /**
     * Stores the checkbox state for each wallet, keyed by walletNum + cardAccNum.
     */
    private WalletStore walletStore;
    /**
     * Candidate source wallets for a transfer; filled by findInWallet and walked by index in
     * onFailed.
     */
    private ArrayList<HashMap<String, String>> outWallets;
    private HashMap<String, String> outWallet, inWallet;
    /**
     * Position in outWallets tried by the current transfer attempt; reset to 0 on each tap of
     * transfer.
     */
    private int transferIndex = 0;
    private Bundle intentExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_balance);
        requestClient = new ServerRequest(this);
        TextView rechargeView = (TextView) findViewById(R.id.account_balance_recharge);
        TextView transferView = (TextView) findViewById(R.id.account_balance_transfer);
        TextView nameView = (TextView) findViewById(R.id.account_balance_name);
        TextView unitView = (TextView) findViewById(R.id.account_balance_unit);
        TextView withdrawView = (TextView) findViewById(R.id.account_balance_withdraw);
        moneyView = (TextView) findViewById(R.id.account_balance_money);
        intentExtras = getIntent().getExtras();
        rechargeView.setOnClickListener(this);
        transferView.setOnClickListener(this);
        requestClient.setTitleText(getString(R.string.wallet));
        CheckBox box = (CheckBox) findViewById(R.id.account_balance_box);
        box.setOnCheckedChangeListener(this);
        String isWithdraw = intentExtras.getString("IsWithdraw");
        // Only the exact string "1" shows and wires the withdraw button; otherwise its visibility
        // is left as the layout sets it.
        if (isWithdraw != null && isWithdraw.equals("1")) {
            withdrawView.setVisibility(View.VISIBLE);
            withdrawView.setOnClickListener(this);
        }
        String cardName = intentExtras.getString("CardName");
        String walletName = intentExtras.getString("WalletName");
        nameView.setText(cardName + " | " +walletName);
        unitView.setText(intentExtras.getString("Unit"));
        moneyView.setText(intentExtras.getString("WalletMoney"));
        walletNum = intentExtras.getString("WalletNum");
        cardAccNum = intentExtras.getString("CardAccNum");
        walletStore = new WalletStore(this);
        // The listener is already attached, so turning the box on here also triggers
        // onCheckedChanged, which rewrites the stored entry with the current name and money.
        if (walletStore.isChecked(walletNum + cardAccNum)) {
            box.setChecked(true);
        }
        outWallets = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_balance_recharge:
                requestClient.startTask(this, 1);
                break;
            case R.id.account_balance_transfer:
                transferIndex = 0;
                requestClient.startTask(this, 2);
                break;
            case R.id.account_balance_withdraw:
                requestClient.showLoading();
                // Loading is shown first because this task is started silently.
                requestClient.startSilentTask(this, 4);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String walletName = intentExtras.getString("CardName");
        String money = intentExtras.getString("WalletMoney");
        // The name stored with the entry is the CardName extra, not WalletName.
        walletStore.setChecked(walletNum + cardAccNum, walletName, money, isChecked);
    }

    /**
     * Runs the recharge checks in order, stopping at the first request that fails. A refused check
     * returns false after showing its reason, while a request failure returns false without a
     * dialog. Only if every check passes are the transfer wallets and bound cards fetched.
     */
    private boolean checkRechargeAuth() {
        String params = RequestBuilder.buildRechargeAuthority(requestClient.getAccNum());
        boolean success = requestClient.request("GetAccRechargeAuthority", params);
        if (!success) {
            return false;
        }
        // flag holds 0 for pass, otherwise the string resource of the reason later shown at the
        // end of the method.
        int flag = requestClient.getResultField("GetAccRechargeAuthority", "Authority").equals("1") ? 0 : R.string.no_recharge_auth;
        if (flag == 0) {
            params = RequestBuilder.buildSelfTransferParams(requestClient.getAccNum());
            success = requestClient.request("GetSelfTransferParams", params);
            if (!success) {
                return false;
            }
            flag = requestClient.getResultField("GetSelfTransferParams", "IsSelf").equals("1") ? 0 : R.string.recharge_not_open;
            if (flag == 0) {
                params = RequestBuilder.buildBankTransferWallet(requestClient.getAccNum());
                success = requestClient.request("GetBankTransferWallet", params);
                if (!success) {
                    return false;
                }
                params = RequestBuilder.buildBindedBankCard(requestClient.getAccNum());
                // The success of this request is not checked; true is returned once
                // GetBankTransferWallet has succeeded.
                requestClient.request("GetBindedBankCard", params);
                return true;
            }
        }
        MessageDialog.show(getString(flag));
        return false;
    }

    /**
     * Asks each source wallet in turn for a destination wallet and keeps the first one whose
     * GetInWalletNew request succeeds as outWallet. With no source wallets, or no success, it
     * returns false.
     */
    private boolean findInWallet() {
        String params = RequestBuilder.buildTransferOutWallet(requestClient.getAccNum());
        boolean success = requestClient.request("GetTransferOutWallet", params);
        if (!success) {
            return false;
        }
        // Cleared so a repeated transfer attempt does not add to the list from the last one.
        outWallets.clear();
        requestClient.getResultList("GetTransferOutWallet", outWallets);
        for (HashMap<String, String> wallet : outWallets) {
            params = RequestBuilder.buildInWalletNew(requestClient.getAccNum(), wallet.get("CardAccNum"), wallet.get("WalletNum"));
            success = requestClient.request("GetInWalletNew", params);
            if (success) {
                outWallet = wallet;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCommunication(int requestId) {
        String params;
        boolean success;
        switch (requestId) {
            case 1://充值权限
                return checkRechargeAuth();
            case 2://计算入账钱包
                return findInWallet();
            case 3://刷新金额
                params = RequestBuilder.buildWalletMoney(requestClient.getAccNum());
                success = requestClient.request("GetWalletMoney", params);
                break;
            case 4://绑定的银行卡
                params = RequestBuilder.buildBindedBankCard(requestClient.getAccNum());
                success = requestClient.request("GetBindedBankCard", params);
                break;
            default:
                success = false;
        }
        return success;
    }

    @Override
    public void onSucceed(int requestId) {
        requestClient.hideLoading();
        switch (requestId) {
            case 1:
                openBankTransfer();
                break;
            case 2:
                ArrayList<HashMap<String, String>> wallets = new ArrayList<>();
                // Only the first destination wallet returned is used.
                requestClient.getResultList("GetInWalletNew", wallets);
                if (wallets.size() == 0) {
                    requestClient.showMessage(getString(R.string.no_in_wallet));
                } else {
                    inWallet = wallets.get(0);
                    startWalletTransfer();
                }
                break;
            case 3:
                refreshWalletMoney();
                break;
            case 4:
                Intent intent = new Intent(this, Withdraw.class);
                intent.putExtra("WalletName", intentExtras.getString("WalletName"));
                intent.putExtra("WalletNum", intentExtras.getString("WalletNum"));
                intent.putExtra("CardAccNum", intentExtras.getString("CardAccNum"));
                intent.putExtra("WalletMoney", intentExtras.getString("WalletMoney"));
                intent.putExtra("DayLeft", intentExtras.getString("DayLeft"));
                intent.putExtra("OneLimit", intentExtras.getString("OneLimit"));
                intent.putExtra("MonthLeft", intentExtras.getString("MonthLeft"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onFailed(int requestId) {
        // For a transfer, failure moves to the next source wallet and restarts task 2. With three
        // source wallets, index 0 fails, then 1 and 2 are retried; after 2 fails the index is 3,
        // not below the size, so "no in wallet" is shown.
        if (requestId == 2) {
            transferIndex++;
            if (transferIndex < outWallets.size()) {
                outWallet = outWallets.get(transferIndex);
                requestClient.startTask(this, 2);
            } else {
                requestClient.hideLoading();
                requestClient.showMessage(getString(R.string.no_in_wallet));
            }
        } else {
            requestClient.hideLoading();
            requestClient.showError();
        }
    }

    /**
     * Finds this screen's wallet, matched on both WalletNum and CardAccNum, in the
     * recharge-capable list and passes every field of it to BankTransfer. If it is absent, a
     * message says the account cannot recharge.
     */
    private void openBankTransfer() {
        ArrayList<HashMap<String, String>> wallets = new ArrayList<>();
        requestClient.getResultList("GetBankTransferWallet", wallets);
        boolean found = false;
        for (HashMap<String, String> wallet : wallets) {
            if (wallet.get("WalletNum").equals(walletNum) && wallet.get("CardAccNum").equals(cardAccNum)) {
                found = true;
                Intent intent = new Intent(this, BankTransfer.class);
                Bundle bundle = new Bundle();
                for (String key : wallet.keySet()) {
                    bundle.putString(key, wallet.get(key));
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            }
        }
        if (!found) {
            requestClient.showMessage(getString(R.string.recharge_card_account));
        }
    }

    private void startWalletTransfer() {
        Intent intent = new Intent(this, WalletTransfer.class);
        Bundle outBundle = new Bundle();
        // The destination screen reads the source and destination wallets as two nested bundles,
        // "outWallet" and "inWallet", each holding the same five fields.
        outBundle.putString("CardAccNum", outWallet.get("CardAccNum"));
        outBundle.putString("WalletNum", outWallet.get("WalletNum"));
        outBundle.putString("WalletName", outWallet.get("WalletName"));
        outBundle.putString("CardName", outWallet.get("CardName"));
        outBundle.putString("WalletMoney", outWallet.get("WalletMoney"));
        intent.putExtra("outWallet", outBundle);
        Bundle inBundle = new Bundle();
        inBundle.putString("CardAccNum", inWallet.get("CardAccNum"));
        inBundle.putString("WalletNum", inWallet.get("WalletNum"));
        inBundle.putString("WalletName", inWallet.get("WalletName"));
        inBundle.putString("CardName", inWallet.get("CardName"));
        inBundle.putString("WalletMoney", inWallet.get("WalletMoney"));
        intent.putExtra("inWallet", inBundle);
        // Same request code as the recharge screen, so onActivityResult treats both alike.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the balance whatever the request or result code, even when the child screen
        // was cancelled.
        requestClient.startTask(this, 3);
    }

    /**
     * Updates the shown balance from the entry that matches this wallet. If no entry matches, the
     * old text stays; if several match, the last one wins.
     */
    private void refreshWalletMoney() {
        ArrayList<HashMap<String, String>> wallets = new ArrayList<>();
        requestClient.getResultList("GetWalletMoney", wallets);
        for (HashMap<String, String> wallet : wallets) {
            if (wallet.get("WalletNum").equals(walletNum) && wallet.get("CardAccNum").equals(cardAccNum)) {
                moneyView.setText(wallet.get("WalletMoney"));
            }
        }
    }

}
