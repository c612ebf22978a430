/*
 * Shows one fee bill from the intent extras and either pays it or refuses it with a chosen wallet.
 * The wallets come from the stored GetTransferOutWallet response, and the first one is
 * preselected. Tapping the wallet name opens a popup to change it. The pay and refuse buttons set
 * action to "1" or "2" and ask for a password. That runs step 1 (random number) and then step 2
 * (PayFeeList). A payment closes the page as soon as it succeeds, while a refusal waits for a
 * CallbackObservable event.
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
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.popwindow.WalletPopup;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

//缴费单详情
public class ListPayment extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener,OnCommunicationListener,OnPasswordCompleteListener,Observer {

    private TextView walletNameView;
    private TextView moneyView;
    private TextView merchantView;
    private TextView nameView;
    private TextView endTimeView;
    private TextView remarksView;
    private LinearLayout endTimeArea;

    private ActivityHelper helper;

    private WalletPopup walletPopup;

    private String listNum;
    /**
     * Defaults to "0" so the request still has values when no wallet exists.
     */
    private String walletNum="0";
    private String cardAccNum="0";
    /**
     * Set by the tapped button before the password dialog opens. It is read both by the request
     * and by the success branch.
     */
    private String action;
    private String randomNum;
    private String powerStr;

    private ArrayList<HashMap<String, String>> walletList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_pay);

        helper=new ActivityHelper(this);
        helper.setTitle(getString(R.string.list_payment));

        initViews();
        fillFromIntent();
    }

    private void initViews(){
        moneyView=(TextView)findViewById(R.id.list_pay_money);
        merchantView=(TextView)findViewById(R.id.list_pay_merchant);
        nameView=(TextView)findViewById(R.id.list_pay_name);
        endTimeView=(TextView)findViewById(R.id.list_pay_end);
        remarksView=(TextView)findViewById(R.id.list_pay_remarks);

        walletNameView=(TextView)findViewById(R.id.list_pay_wallet);

        endTimeArea=(LinearLayout)findViewById(R.id.list_pay_end_area);

        Button submitView=(Button)findViewById(R.id.list_pay_submit);
        Button refuseView=(Button)findViewById(R.id.list_pay_refuse);

        submitView.setOnClickListener(this);
        refuseView.setOnClickListener(this);

        walletNameView.setOnClickListener(this);
    }

    private void fillFromIntent(){
        Intent i=getIntent();
        listNum=i.getStringExtra("ListNum");
        moneyView.setText(i.getStringExtra("ItemMoney"));
        merchantView.setText(i.getStringExtra("BusinessName"));
        nameView.setText(i.getStringExtra("ItemName"));

        String endTime=i.getStringExtra("EndTime");
        // A null or empty EndTime hides the whole end-time row.
        if(endTime==null||endTime.equals(""))
            endTimeArea.setVisibility(View.GONE);
        else {
            endTimeArea.setVisibility(View.VISIBLE);
            endTimeView.setText(endTime);
        }

        remarksView.setText(i.getStringExtra("Remark"));

        walletList=new ArrayList<HashMap<String, String>>();
        // The wallet list is read from data the helper already holds. This page sends no wallet
        // request of its own.
        helper.getList("GetTransferOutWallet",walletList);
        if(walletList.size() > 0) {
            setIcons();
            // The first wallet is preselected, so paying needs no popup interaction.
            selectWallet(0);
        }
    }

    private void setIcons(){
        String accNum;
        for (HashMap<String, String> m : walletList) {
            accNum=m.get("CardAccNum");
            // Uses the same two-value Icon rule as the bill list page, based on CardAccNum "0".
            m.put("Icon", accNum.equals("0")?
                    (2131165459+"")
                    :(2131165460+""));
        }
    }

    private void selectWallet(int position) {
        HashMap<String, String> m=walletList.get(position);
        walletNum = m.get("WalletNum");
        cardAccNum = m.get("CardAccNum");
        // A CardAccNum of "0" shows only the wallet name. Otherwise the label reads "CardName |
        // WalletName".
        if(cardAccNum.equals("0"))
            walletNameView.setText(m.get("WalletName"));
        else
            walletNameView.setText(m.get("CardName")+" | "+
                    m.get("WalletName"));
    }

    @Override
    public boolean onCommunication(int step) {
        boolean result;
        String reqStr = null;
        switch (step) {
            case 1:
                reqStr=RequestBuilder.getRandomNumber();
                result=helper.request("GetRandomNumber",reqStr);
                break;
            case 2:
                reqStr = RequestBuilder.payFeeList(helper.getAccNum(), listNum,
                        walletNum, cardAccNum, action, powerStr, helper.getDeviceId(), "abc", helper.getClientIp(), randomNum);
                result=helper.request("PayFeeList", reqStr);
                break;
            default:
                return false;
        }
        return result;
    }

    @Override
    public void onSucceed(int step) {
        switch (step) {
            case 1:
                randomNum = helper.getRandomNumber();
                // A fresh random number is used for each submission, and step 2 runs with a
                // progress dialog.
                helper.runTaskWithProgress(this,2);
                break;
            case 2:
                helper.dismissDialog();
                // A payment closes the page at once. A refusal waits for an CallbackObservable event to
                // close it through update().
                if(action.equals("1")) {
                    helper.showResult(getString(R.string.pay_result),getString(R.string.payment_success));
                    finish();
                }else {
                    helper.showResult(getString(R.string.pay_result),getString(R.string.refuse_pay_success));
                    CallbackObservable.getInstance().addObserver(this);
                }
                break;
        }
    }

    @Override
    public void onFailed(int step) {
        // A failure of either step closes the progress dialog and shows the error.
        helper.dismissDialog();
        helper.showError();
    }

    @Override
    public void onPasswordComplete(String password) {
        powerStr = password;
        helper.runTaskWithProgress(this,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_pay_wallet:
                // With no wallets, the popup is not created and a toast is shown instead.
                if(walletList.size() == 0) {
                    helper.showToast(getResources().getString(R.string.no_payment_wallet));
                    return;
                }
                walletPopup=new WalletPopup(this,walletList,this);
                break;
            case R.id.list_pay_refuse:
                // "2" marks a refusal and "1" a payment. Both go through the same password and
                // request chain.
                action="2";
                helper.showPasswordDialog(this);
                break;
            case R.id.list_pay_submit:
                action="1";
                helper.showPasswordDialog(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (walletPopup!=null) {
            if (walletPopup.isShowing()) {
                walletPopup.dismiss();
            }
        }

        // The position indexes walletList, the list the popup was built from.
        selectWallet(position);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The page is finished and then unsubscribed, so only the first event acts on it.
        this.finish();
        observable.deleteObserver(this);
    }

}
