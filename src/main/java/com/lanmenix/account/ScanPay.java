/*
 * Pays a merchant or device from one of the user's cards after a password step. onCreate reads a
 * string array extra whose index 1 is the type: "2" sends a DeductMoney packet and reads wallet
 * data from the cached GetDeviceInfo reply, "3" fixes the amount from extras[5], and other values
 * send a QRPay packet and read GetOrderByNum. Request ids are shared by onCommunication, which
 * builds and sends each packet, and onSucceed, which updates the screen from the reply. A
 * successful payment opens PaySuccess and registers with CallbackObservable so that a later
 * notification finishes this screen.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ScanPay
        extends Activity
        implements View.OnClickListener, OnCommunicationListener, OnPasswordCompleteListener, Observer {
    /**
     * Holds extras[1]; compared with "2" and "3" to pick the packet, the cached reply to read and
     * whether the amount can be edited.
     */
    private String type;
    private String cardAccNum;
    private String qrCode;
    private MoneyEditText amountInput;
    private String amount;
    private TextView cardNameView;
    private TextView walletNameView;
    private TextView balanceView;
    /**
     * Balance as display text; onClick parses it as a float and compares it with the amount only
     * when it is non-null.
     */
    private String walletBalance;
    private ServerRequest requester;
    /**
     * Taken from the "CategoryID" extra; indexes 1, 4, 5, 6, 7 and 8 are read, so the array must
     * be at least nine long.
     */
    private String[] extras;

    /**
     * Combines the account, card, amount, password result, random value and several extras fields
     * into one DeductMoney packet, and returns whether the request succeeded.
     */
    private boolean deductMoney(String random) {
        String packet = RequestBuilder.deductMoneyPacket(
                requester.getAccNum(),
                extras[6],
                cardAccNum,
                extras[4],
                amount,
                extras[7],
                qrCode,
                random,
                extras[8]);
        return requester.request("DeductMoney", packet);
    }

    private boolean payByQr(String random) {
        String packet = RequestBuilder.qrPayPacket(
                requester.getAccNum(), extras[4], cardAccNum, qrCode, random);
        return requester.request("QRPay", packet);
    }

    /**
     * Rebuilds the card list from the cached GetAccCardInfo reply on every call and takes the
     * entry at position, so position must be a valid index (0 at startup). Wallet name and balance
     * come from GetDeviceInfo for type "2" and from GetOrderByNum otherwise.
     */
    private void selectCard(int position) {
        ArrayList<HashMap<String, String>> cards = new ArrayList<HashMap<String, String>>();
        requester.getList("GetAccCardInfo", cards);
        HashMap<String, String> card = cards.get(position);
        cardAccNum = card.get("CardAccNum");
        cardNameView.setText(card.get("CardName"));

        //显示钱包余额
        if (type.equals("2")) {
            walletNameView.setText(requester.getField("GetDeviceInfo", "WalletName"));
            walletBalance = requester.getField("GetDeviceInfo", "WalletMoney");
        } else {
            walletNameView.setText(requester.getField("GetOrderByNum", "WalletName"));
            walletBalance = requester.getField("GetOrderByNum", "WalletMoney");
        }
        balanceView.setText(walletBalance);
    }


    @Override
    public void onPasswordComplete(String result) {
        // The password dialog's result is kept in qrCode and goes into the payment packet; request
        // 1 then fetches a random number and pays.
        qrCode = result;
        requester.startRequest(this, 1);
    }

    @Override
    public void onSucceed(int id) {
        requester.dismissProgress();
        requester.dismissAuthDialog();
        switch (id) {
            case 1:
                // Registering before PaySuccess starts lets a later CallbackObservable notification finish
                // this screen through update.
                CallbackObservable.getInstance().addObserver(this);
                Intent intent = new Intent(this, PaySuccess.class);
                intent.putExtra("CategoryID", 2);
                intent.putExtra("Type", type);
                startActivity(intent);
                break;

            case 2:
                // Requests 2 and 3 are started after a card change and refresh the wallet name and
                // balance from their own replies.
                walletNameView.setText(requester.getField("GetOrderByNum", "WalletName"));
                walletBalance = requester.getField("GetOrderByNum", "WalletMoney");
                balanceView.setText(walletBalance);
                break;

            case 3:
                walletNameView.setText(requester.getField("GetDeviceInfo", "WalletName"));
                walletBalance = requester.getField("GetDeviceInfo", "WalletMoney");
                balanceView.setText(walletBalance);
                break;

        }
    }

    @Override
    public void onFailed(int id) {
        // Whichever request failed, auth is reset and both the progress and auth dialogs close.
        requester.resetAuth();
        requester.dismissProgress();
        requester.dismissAuthDialog();
    }

    @Override
    public boolean onCommunication(int id) {
        String packet;
        boolean result;

        switch (id) {
            case 1:
                packet = RequestBuilder.randomNumberPacket();
                result = requester.request("GetRandomNumber", packet);
                // If no random number arrives, the payment packet is never sent and request 1
                // fails.
                if (!result)
                    return false;

                String random = requester.getField("GetRandomNumber", "Random");
                if (type.equals("2")) {
                    //消费
                    result = deductMoney(random);
                } else {
                    //支付
                    result = payByQr(random);
                }
                break;

            case 2:
                packet = RequestBuilder.orderByNumPacket(requester.getAccNum(), extras[4], cardAccNum);
                result = requester.request("GetOrderByNum", packet);
                break;

            case 3:
                packet = RequestBuilder.deviceInfoPacket(requester.getAccNum(), extras[6], extras[4], cardAccNum);
                result = requester.request("GetDeviceInfo", packet);
                break;

            default:
                result = false;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data the current card stays selected.
        if (data == null)
            return;

        //切换卡
        int position = data.getIntExtra("position", -1);
        selectCard(position);
        requester.showProgress();

        //显示钱包余额
        if (type.equals("3")) {
            // Type "3" refreshes through request 2 (GetOrderByNum); every other type uses request
            // 3 (GetDeviceInfo).
            requester.startRequest(this, 2);
        } else {
            requester.startRequest(this, 3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_pay_next:
                amount = amountInput.getText().toString();
                if (amount.equals("")) {
                    requester.showToast(getString(R.string.input_pay_money));
                    return;
                }

                // Both strings are parsed as floats: a balance of "10.00" against an amount of
                // "12.5" gives 10 < 12.5, so the toast shows and no password is asked.
                if (walletBalance != null && Float.parseFloat(walletBalance) < Float.parseFloat(amount)) {
                    requester.showToast(getString(R.string.wallet_balance_insufficient));
                    return;
                }

                // Passing both checks opens the password dialog, whose result arrives in
                // onPasswordComplete.
                requester.prepareAuthDialog();
                requester.showAuthDialog(this);
                break;
            case R.id.wallet_opt_change:
                Intent intent = new Intent(this, QRCard.class);
                // Request code 1; the chosen card position comes back in onActivityResult.
                startActivityForResult(intent, 1);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_pay);
        requester = new ServerRequest(this);
        requester.setTitleText(getString(R.string.pay));
        TextView businessView = (TextView) findViewById(R.id.scan_pay_business);
        amountInput = (MoneyEditText) findViewById(R.id.wallet_opt_money);
        Button nextButton = (Button) findViewById(R.id.scan_pay_next);

        //钱包支付块
        TextView optButton = (TextView) findViewById(R.id.wallet_opt_change);
        TextView promptView = (TextView) findViewById(R.id.wallet_opt_prompt);
        promptView.setText(R.string.consume_money);
        optButton.setOnClickListener(this);
        cardNameView = (TextView) findViewById(R.id.wallet_opt_card);
        walletNameView = (TextView) findViewById(R.id.wallet_opt_wallet);
        balanceView = (TextView) findViewById(R.id.wallet_opt_balance);

        nextButton.setOnClickListener(this);

        extras = getIntent().getStringArrayExtra("CategoryID");
        type = extras[1];

        //显示设备/商户名称
        if (type.equals("2")) {
            businessView.setText(requester.getField("GetDeviceInfo", "BusinessName"));
        } else {
            businessView.setText(requester.getField("GetOrderByNum", "BusinessName"));
        }

        //金额由传入数据给定,不可修改
        if (type.equals("3")) {
            // The passed amount is in hundredths: extras[5] = "1250" gives 1250 / 100 = 12.5,
            // stored and shown as "12.5", and the field is disabled.
            amount = Float.parseFloat(extras[5]) / 100 + "";
            amountInput.setText(amount);
            amountInput.setEnabled(false);
        }

        // Shows the first card of the cached list on entry.
        selectCard(0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so CallbackObservable holds no reference to this destroyed screen.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }

}
