/*
 * Lists bound bank cards and handles unbinding and adding them. onResume reloads the cards
 * (request 1), and prepareCards adds the last four digits and a small logo to each. The footer row
 * starts a recharge-authority check (3) that leads to the signable-bank request (4) and the sign
 * screen. Unbinding starts from a broadcast carrying a row index. After the password dialog,
 * request 2 fetches a random number and sends the unsign request. selectedIndex and verifyCode
 * carry state between the broadcast, the dialog and that request.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.adapter.CampusNetBankAdapter;
import com.lanmenix.storage.AccountStorage;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CampusNetBank extends Activity implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener {

    private UnsignedReceiver unsignedReceiver;
    private ArrayList<HashMap<String, String>> bankCards;
    private SimpleAdapter bankCardAdapter;
    private ServerRequest requester;
    /**
     * The text returned by the password dialog, sent as the verification code in request 2.
     */
    private String verifyCode;
    /**
     * Row chosen by the broadcast, read again by request 2 and by its success handling.
     */
    private int selectedIndex;

    /**
     * The CategoryID extra is used as a position in bankCards. A missing value (-1) or an
     * out-of-range value is ignored. Only cards whose IsCanCancle is "1" go on to the password
     * dialog.
     */
    private class UnsignedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("CategoryID", -1);
            if (index < 0 || index >= bankCards.size()) {
                return;
            }
            selectedIndex = index;

            HashMap<String, String> bankCard = bankCards.get(selectedIndex);
            if (bankCard.get("IsCanCancle").equals("1")) {
                requester.showPasswordDialog(CampusNetBank.this);
            } else {
                requester.showToast(getString(R.string.sign_not_support));
            }
        }
    }

    /**
     * CardNum is the last four characters, so "6222021234567890" becomes "7890". Card numbers
     * therefore need at least four characters. Category ids map through an index to a small logo,
     * and an unlisted id skips the card without setting Logo.
     */
    private void prepareCards() {
        for (int i = 0; i < bankCards.size(); i++) {
            HashMap<String, String> bankCard = bankCards.get(i);
            String bankCardNum = bankCard.get("BankCardNum");
            bankCard.put("CardNum", bankCardNum.substring(bankCardNum.length() - 4,
                    bankCardNum.length()));
            int index = -1;
            switch (bankCard.get("CategoryID")) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                case "6":
                    index = 5;
                    break;
                case "8":
                    index = 6;
                    break;
            }
            String resID = null;
            switch (index) {
                case 0:
                    resID = "" + R.drawable.boc_icon;
                    break;
                case 1:
                    resID = "" + R.drawable.icbc_icon;
                    break;
                case 2:
                    resID = "" + R.drawable.cbc_icon;
                    break;
                case 3:
                    resID = "" + R.drawable.abc_icon;
                    break;
                case 4:
                    resID = "" + R.drawable.bocom_icon;
                    break;
                case 5:
                    resID = "" + R.drawable.psbc_icon;
                    break;
                case 6:
                    resID = "" + R.drawable.bog_icon;
                    break;
                default:
                    // continue skips the put, leaving Logo unset for that card.
                    continue;
            }
            bankCard.put("Logo", resID);
        }
    }

    /**
     * Starts the unsign request (2) with the entered code.
     */
    @Override
    public void onPasswordComplete(String code) {
        verifyCode = code;
        requester.startSilentRequest(this, 2);
    }

    @Override
    public void onSucceed(int type) {
        switch (type) {
            case 1:
                bankCards.clear();
                requester.fillList("GetBindedBankCard", bankCards);
                prepareCards();
                bankCardAdapter.notifyDataSetChanged();
                break;
            case 2:
                requester.dismissDialog();
                AccountStorage storage = new AccountStorage(this);
                String storedCard = storage.getValue("BankCardNum");
                HashMap<String, String> bankCard = bankCards.get(selectedIndex);
                // If the removed card is the stored selection, "0" is stored so BankTransfer's
                // refreshBoundCards falls back to the first remaining card.
                if (storedCard.equals(bankCard.get("BankCardNum"))) {
                    storage.putValue("BankCardNum", "0");
                }
                requester.showResultMessage(getString(R.string.unsign_result), getString(R.string.unsign_success));
                break;
            case 3:
                // Adding a card needs recharge authority "1"; only then is the signable bank list
                // requested.
                if (requester.getResultField("GetAccRechargeAuthority", "Authority").equals("1")) {
                    requester.startRequest(this, 4);
                } else {
                    requester.showToast(getResources().getString(R.string.no_recharge_auth));
                }
                break;
            case 4:
                Intent signIntent = new Intent(CampusNetBank.this, SignBankCard.class);
                signIntent.putExtra("address", "GetSignableBank");
                startActivity(signIntent);
                break;
        }
    }

    @Override
    public void onFailed(int type) {
        switch (type) {
            case 2:
                requester.showError();
                requester.dismissDialog();
                break;
            case 3:
            case 4:
                requester.showError();
                break;
            case 1:
                bankCards.clear();
                // A failed load empties the list so stale cards are not shown.
                bankCardAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the request for each code and sends it at the end; unknown codes return false without
     * sending.
     */
    @Override
    public boolean onCommunication(int type) {
        String requestData;
        String address;
        switch (type) {
            case 1:
                requestData = RequestBuilder.buildBindedBankCard(requester.getAccNum());
                address = "GetBindedBankCard";
                break;
            case 2:
                // Code 2 makes two calls in sequence. A failed random-number request ends the step
                // with false, and otherwise the returned number goes into the unsign request.
                String randomReq = RequestBuilder.buildRandomNumber();
                if (!requester.request("GetRandomNumber", randomReq)) {
                    return false;
                }
                String random = requester.getRandomNumber();
                requestData = RequestBuilder.buildUnsignBankCard(requester.getAccNum(),
                        bankCards.get(selectedIndex).get("BankCardNum"),
                        verifyCode, requester.getSign(), "CODE", random);
                address = "UnsignBankCard";
                break;
            case 3:
                requestData = RequestBuilder.buildRechargeAuthority(requester.getAccNum());
                address = "GetAccRechargeAuthority";
                break;
            case 4:
                requestData = RequestBuilder.buildSignableBank(requester.getAccNum());
                address = "GetSignableBank";
                break;
            default:
                return false;
        }
        return requester.request(address, requestData);
    }

    /**
     * Any dialog button reopens the password dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        requester.showPasswordDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_net_bank);
        requester = new ServerRequest(this);
        requester.setTitle(getResources().getString(R.string.bank_card));
        ListView bankList = (ListView) findViewById(R.id.campus_net_bank_list);
        bankCards = new ArrayList<>();
        bankCardAdapter = new CampusNetBankAdapter(this, bankCards, R.layout.bank_card_list_item,
                new String[]{"Logo", "BankType", "CardNum"},
                new int[]{R.id.bank_card_list_item_logo, R.id.bank_card_list_item_bank_name,
                R.id.bank_card_list_item_num});
        // The footer row is the add-card entry and is added before setAdapter.
        View addItem = LayoutInflater.from(this).inflate(R.layout.campus_add, bankList, false);
        bankList.addFooterView(addItem);
        bankList.setAdapter(bankCardAdapter);
        bankList.setOnItemClickListener(this);

        unsignedReceiver = new UnsignedReceiver();
        IntentFilter filter = new IntentFilter("com.lanmenix.data.unsigned");
        // Registered for the unsigned action until onDestroy unregisters it.
        registerReceiver(unsignedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(unsignedReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // The footer sits right after the last card, so its position equals the adapter's card
        // count.
        if (pos == bankCardAdapter.getCount()) {
            requester.startRequest(this, 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so cards signed on the sign screen appear on return.
        requester.startRequest(this, 1);
    }
}
