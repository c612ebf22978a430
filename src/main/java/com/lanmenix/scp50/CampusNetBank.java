/*
 * Lists the cards bound for one EPID, lets the user unsign a card and opens signing for a new one.
 * Request 3 refreshes the list on every resume, request 1 fetches signable banks before
 * SignBankCard opens, and request 2 sends the unsign request after fingerprint or password
 * confirmation. shouldAccept sends each request by code and onChange handles the same code.
 */
package com.lanmenix.scp50;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.RequiresApi;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BankIcons;
import com.lanmenix.util.ServiceRequests;

import app.adapter.CardAdapter;
import auth.AuthResultListener;
import app.pay.MessageListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CampusNetBank extends BaseActivity implements SelectionListener, AdapterView.OnItemClickListener,
        MessageListener, CardAdapter.OnUnsignedClickListener, AuthResultListener,
        DialogInterface.OnClickListener {
    private ArrayList<HashMap<String, String>> boundCards;
    private AppHelper requestClient;
    private SimpleAdapter cardAdapter;
    /**
     * selectedCardNum is set in onUnsignedClick and read by request 2; password comes from the
     * popup or from DataAccess after fingerprint success.
     */
    private String password, selectedCardNum, epid;

    @Override
    public void onSucceeded() {
        password = DataAccess.getPassword();
        requestClient.startRequestThread(this, 2);
    }

    @Override
    public void onSelect(int select) {
        requestClient.dismissProgressDialog();
        dismissPopup();
        // A select value of 3 empties the list instead of showing the last message.
        if (select == 3) {
            boundCards.clear();
            cardAdapter.notifyDataSetChanged();
            return;
        }
        requestClient.showLastMessage();
    }

    @Override
    public void onChange(int request) {
        requestClient.dismissProgressDialog();
        dismissPopup();
        String say;
        switch (request) {
            case 1:
                Intent intent = new Intent(this, SignBankCard.class);
                intent.putExtra("address", "GetSignableBank");
                intent.putExtra("EPID", epid);
                startActivity(intent);
                break;
            case 2:
                dismissPopup();
                String card = DataAccess.getDefBankCard();
                // If the unsigned card was the saved default, it is reset to "0", which
                // BankTransfer reads as no default and replaces with the first bound card.
                if (card.equals(selectedCardNum)) {
                    DataAccess.saveDefBankCard("0");
                }
                say = getString(R.string.unsign_result);
                requestClient.openSuccessPage(say, getString(R.string.unsign_success));
                break;
            case 3:
                boundCards.clear();
                requestClient.fillRequestResult("GetBindedBankCard", boundCards);
                // CardNum and Logo must be derived before the redraw, since the adapter maps those
                // keys.
                fillCardNumAndLogo();
                cardAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean shouldAccept(int request) {
        boolean flag;
        String info;
        switch (request) {
            case 1:
                info = ServiceRequests.queryEpidInfo(DataAccess.getAccNum(), epid);
                flag = requestClient.sendRequest("GetSignableBank", info);
                break;
            case 2:
                info = ServiceRequests.queryRandomNumber();
                // Unsign needs a fresh random number; if GetRandomNumber fails, UnsignBankCard is
                // not sent and false is returned.
                flag = requestClient.sendRequest("GetRandomNumber", info);
                if (!flag) {
                    break;
                }
                String randomNumber = requestClient.getRandomNumber();
                info = ServiceRequests.bindBankCard(DataAccess.getAccNum(), epid, selectedCardNum, password, randomNumber);
                flag = requestClient.sendRequest("UnsignBankCard", info);
                break;
            case 3:
                info = ServiceRequests.queryEpidRecord(DataAccess.getAccNum(), epid);
                flag = requestClient.sendRequest("GetBindedBankCard", info);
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
        requestClient.startRequestThread(this, 2);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        showConfirmPopup(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_net_bank);
        requestClient = new AppHelper(this);
        setTitleText(getResources().getString(R.string.bank_card));
        ListView cardList = (ListView) findViewById(R.id.campus_net_bank_list);
        boundCards = new ArrayList<>();
        // keyNames and keyValues pair by index: Logo to the logo view, BankType to the bank name,
        // CardNum to the number.
        int[] keyValues = new int[]{R.id.bank_card_list_item_logo,
                R.id.bank_card_list_item_bank_name, R.id.bank_card_list_item_num};
        String[] keyNames = new String[]{"Logo", "BankType", "CardNum"};
        cardAdapter = new CardAdapter(this, boundCards, R.layout.bank_card_list_item,
                keyNames, keyValues, this);
        // The add-card row is a footer, so its position equals the adapter's row count.
        View addCardItem = LayoutInflater.from(this).inflate(R.layout.campus_add, cardList, false);
        cardList.addFooterView(addCardItem);
        cardList.setAdapter(cardAdapter);
        cardList.setOnItemClickListener(this);
        Intent intent = getIntent();
        epid = intent.getStringExtra("EPID");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        int index = cardAdapter.getCount();
        // Only the footer starts request 1. Example: with three cards the footer sits at position
        // 3.
        if (position != index) {
            return;
        }
        requestClient.showProgressDialog();
        requestClient.startRequestThread(this, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestClient.startRequestThread(this, 3);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onUnsignedClick(int which) {
        HashMap<String, String> card = boundCards.get(which);
        // IsCanCancle must be "1" to unsign; a missing value returns silently and any other value
        // shows a toast.
        String support = card.get("IsCanCancle");
        if (support == null) {
            return;
        }
        if (!support.equals("1")) {
            String say = getString(R.string.sign_not_support);
            requestClient.showToast(say);
            return;
        }
        selectedCardNum = card.get("BankCardNum");
        AppHelper client = requestClient;
        // Without fingerprint enabled and device status 1, the password popup confirms and
        // onMessage starts request 2.
        if (!DataAccess.isUseFingerPrintPay() || client.getDeviceStatus() != 1) {
            showConfirmPopup(this);
            return;
        }
        startFingerprintAuth(this);
    }

    @Override
    public void onAttemptFailed() {
    }

    /**
     * 填充银行卡的四位尾号和Logo.
     */
    private void fillCardNumAndLogo() {
        for (int i = 0; i < boundCards.size(); ++i) {
            HashMap<String, String> itemRow;
            itemRow = boundCards.get(i);
            String bankCardNum = itemRow.get("BankCardNum");
            // The loop stops at the first card without BankCardNum, so later rows get no CardNum
            // or Logo.
            if (bankCardNum == null) {
                return;
            }
            // Keeps the last four characters, so "12345678" gives "5678"; the number needs at
            // least four characters.
            String cardNum = bankCardNum.substring(bankCardNum.length() - 4);
            itemRow.put("CardNum", cardNum);
            String cardBankId = itemRow.get("CategoryID");
            String cardBankType = itemRow.get("BankType");
            String cardBankLogo = "" + BankIcons.getBankIcon(cardBankId, cardBankType);
            itemRow.put("Logo", cardBankLogo);
        }
    }
}
