/*
 * Recharges a wallet through an external payment page. The user picks a preset amount from the
 * grid or types one, and picks a wallet through WalletChoose; at start the first
 * GetBankTransferWallet entry is shown. The next button sends GetOtherPayUrl with the account, the
 * card, the enterprise ID from the EPID extra, the wallet and the amount. onChange then opens
 * OtherWayPay with the returned Url and subscribes to CallbackObservable. A notification from
 * CallbackObservable finishes this activity, and onDestroy unsubscribes.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.adapter.RechargeCashierAdapter;
import app.pay.SelectionListener;
import app.pay.StateListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RechargeCashier extends BaseActivity implements StateListener,
        SelectionListener, View.OnClickListener, Observer {

    private List<Map<String, String>> moneyList;
    private AppHelper netHelper;
    private TextView walletDisplay, balance;
    private ArrayList<HashMap<String, String>> walletList;
    private String cardAccNum, walletNum, epId;
    private MoneyEditText money;

    /**
     * There are six fixed presets. TypeName is the grid label and Value holds the digits that
     * onStateChange copies into the amount field; for example, position 4 writes 100.
     */
    private void initMoneyOptions() {
        moneyList = new ArrayList<>();
        Map<String, String> tmpMap;

        tmpMap = new HashMap<>();
        tmpMap.put("TypeName", "10元");
        tmpMap.put("Value", "10");
        moneyList.add(tmpMap);

        tmpMap = new HashMap<>();
        tmpMap.put("TypeName", "20元");
        tmpMap.put("Value", "20");
        moneyList.add(tmpMap);

        tmpMap = new HashMap<>();
        tmpMap.put("TypeName", "30元");
        tmpMap.put("Value", "30");
        moneyList.add(tmpMap);

        tmpMap = new HashMap<>();
        tmpMap.put("TypeName", "50元");
        tmpMap.put("Value", "50");
        moneyList.add(tmpMap);

        tmpMap = new HashMap<>();
        tmpMap.put("TypeName", "100元");
        tmpMap.put("Value", "100");
        moneyList.add(tmpMap);

        tmpMap = new HashMap<>();
        tmpMap.put("TypeName", "200元");
        tmpMap.put("Value", "200");
        moneyList.add(tmpMap);
    }

    /**
     * Copies the chosen wallet's number and card account into the fields that shouldAccept sends.
     * With no wallets it returns early and leaves walletNum and cardAccNum as they were, which is
     * null at start.
     */
    private void showWallet(int position) {
        if (walletList.size() == 0) {
            return;
        }

        HashMap<String, String> wallet = walletList.get(position);

        String displayName = wallet.get("CardName") + " - "
                + wallet.get("WalletName");

        walletDisplay.setText(displayName);

        walletNum = wallet.get("WalletNum");

        balance.setText(wallet.get("WalletMoney"));

        cardAccNum = wallet.get("CardAccNum");
    }

    @Override
    public void onSelect(int what) {
        netHelper.dismissProgressDialog();
    }

    @Override
    public void onChange(int what) {
        netHelper.dismissProgressDialog();

        String url = netHelper.getResultField("GetOtherPayUrl", "Url");

        Intent intent = new Intent(this, OtherWayPay.class);
        intent.putExtra("Url", url);
        startActivity(intent);
        // The activity subscribes only after the payment page is opened, so update cannot finish
        // it before then.
        CallbackObservable.getInstance().addObserver(this);
    }

    @Override
    public boolean shouldAccept(int what) {
        String accNum = DataAccess.getAccNum();
        // The amount is sent as typed; onClick has already refused an empty one.
        String money = this.money.getText().toString();

        String request = ServiceRequests.queryOtherPayUrl(accNum, cardAccNum,
                epId, walletNum,
                money,
                "callback://lanmenixPayCallBack");

        return netHelper.sendRequest("GetOtherPayUrl", request);
    }

    @Override
    public void onStateChange(int position) {
        // position indexes moneyList as passed back by the grid adapter.
        String money = moneyList.get(position).get("Value");

        this.money.setText(money);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null)
            return;

        // -1 is the default when WalletChoose returns no position, and only a non-negative index
        // is shown; for example, position 2 shows the third wallet.
        int position = data.getIntExtra("position", -1);

        if (position < 0)
            return;

        showWallet(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_cashier_next:
                if (money.getText().toString().equals("")) {
                    netHelper.showToast("请输入充值金额");
                    return;
                }

                netHelper.showProgressDialog();
                netHelper.startRequest(this);
                break;

            // Any other clicked view opens wallet selection for a result, and onActivityResult
            // reads the returned position.
            default:
                Intent intent = new Intent(this, WalletChoose.class);
                intent.putExtra("Type", "GetBankTransferWallet");
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_cashier);

        netHelper = new AppHelper(this);
        GridView checker = findViewById(R.id.recharge_cashier_money_check);
        walletDisplay = findViewById(R.id.recharge_cashier_wallet);
        balance = findViewById(R.id.recharge_balance);
        money = findViewById(R.id.recharge_cashier_money);

        epId = getIntent().getStringExtra("EPID");

        initMoneyOptions();
        checker.setAdapter(new RechargeCashierAdapter(this, moneyList, this));

        walletList = new ArrayList<>();
        // The wallets come from a GetBankTransferWallet result that must be filled into walletList
        // before showWallet(0) reads index 0.
        netHelper.fillRequestResult("GetBankTransferWallet", walletList);
        showWallet(0);

        setTitleText("充值");
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }

    @Override
    protected void onDestroy() {
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
