/*
 * Recharges a wallet from a bound bank card or from one of two third-party options. onCreate fills
 * the wallet and card lists from ServerRequest results, picks a wallet from intent extras or
 * stored values, and silently queries the recharge limit. payType records the chosen source, and
 * the check listeners keep the sources exclusive. Requests are numbered: onCommunication builds
 * and sends each one, and onSucceed or onFailed reacts to it. The chosen card and wallet persist
 * in AccountStorage, and the activity finishes when CallbackObservable notifies it.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.adapter.BankTransferAdapter;
import com.lanmenix.storage.AccountStorage;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnBankCardCheckChangeListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.MoneyEditText;
import com.lanmenix.widget.ScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class BankTransfer extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnBankCardCheckChangeListener, OnCommunicationListener, OnPasswordCompleteListener, Observer {

    /**
     * Describe the wallet being recharged and are sent with the limit, third-party and transfer
     * requests. walletMoney must parse as a BigDecimal when a transfer succeeds.
     */
    private String cardAccNum, walletNum, walletName, walletMoney;
    private BankTransferAdapter bankCardAdapter;
    private ScrollListView bankList;
    /**
     * Created in onCreate before initViews and then reused. Refreshes clear and refill them in
     * place, so the adapter keeps pointing at the same list.
     */
    private ArrayList<HashMap<String, String>> bankCards, wallets;
    /**
     * Card number used for the transfer; null while no card is checked.
     */
    private String bankCardNum;
    private String transferMoney;
    /**
     * True when the chosen card's IsNeedPwd is "1". On confirm it selects the bank-password input
     * dialog instead of the app password dialog.
     */
    private boolean needPassword;
    private LinearLayout limitArea;
    private TextView walletNameView, walletMoneyView, limitView;
    private CheckBox wechatCheck, alipayCheck;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    private static final int CHECK_BOUND_BANK_REQUEST = 1;
    private static final int SELECT_WALLET_REQUEST = 2;
    private MoneyEditText moneyEdit;
    private ServerRequest requester;
    /**
     * password is the text returned by the dialog. randomNumber comes from request 5, and both are
     * sent in the transfer request.
     */
    private String password, randomNumber;
    //支付方式，-1：未选择，0：银行卡，1：微信，2：支付宝
    private int payType = -1;

    /**
     * Maps a bank category id to its large logo drawable, and any unlisted id yields 0. Category
     * "8" gets a logo only when bankType contains the given text and yields 0 otherwise. bankType
     * is read only for that case.
     */
    private int bankLogoRes(String categoryID, String bankType) {
        int resID = 0;
        switch (categoryID) {
            case "1":
                resID = R.drawable.boc;
                break;
            case "2":
                resID = R.drawable.icbc;
                break;
            case "3":
                resID = R.drawable.cbc;
                break;
            case "4":
                resID = R.drawable.abc;
                break;
            case "5":
                resID = R.drawable.bocom;
                break;
            case "6":
                resID = R.drawable.psbc;
                break;
            case "8":
                if (bankType.contains("甘肃")) {
                    resID = R.drawable.bog;
                }
                break;
        }
        return resID;
    }

    /**
     * Keys come from the intent extras when extras exist, otherwise from AccountStorage. If extras
     * exist but lack the keys, the stored values are not consulted. The first wallet whose
     * WalletNum and CardAccNum both match wins. With no match or a missing key it falls back to
     * wallets.get(0), so the caller must ensure wallets is non-empty, as loadWallets does.
     */
    private HashMap<String, String> findSelectedWallet(Bundle extras) {
        String wNum = null;
        String aNum = null;
        HashMap<String, String> wallet = null;
        if (extras != null) {
            wNum = extras.getString("WalletNum");
            aNum = extras.getString("CardAccNum");
        } else {
            AccountStorage storage = new AccountStorage(this); {
                wNum = storage.getValue("WalletNum");
                aNum = storage.getValue("CardAccNum");
            }
        }
        if (wNum != null && aNum != null) {
            for (HashMap<String, String> hashMap : wallets) {
                if (hashMap.get("WalletNum").equals(wNum) &&
                        hashMap.get("CardAccNum").equals(aNum)) {
                    wallet = hashMap;
                    break;
                }
            }
        }
        if (wallet == null) {
            wallet = wallets.get(0);
        }
        return wallet;
    }

    /**
     * Creates requester first, because loadWallets, the adapter and every later callback go
     * through it. loadWallets runs after the wallet views are found because it writes their text.
     */
    private void initViews() {
        requester = new ServerRequest(this);
        requester.setTitle(getResources().getString(R.string.recharge));
        // Fills bankCards before the adapter is built, so the empty check below sees the result.
        requester.fillList("GetBindedBankCard", bankCards);
        LinearLayout walletChoose = (LinearLayout) findViewById(R.id.bank_transfer_wallet);
        walletNameView = (TextView) findViewById(R.id.bank_transfer_wallet_name);
        walletMoneyView = (TextView) findViewById(R.id.bank_transfer_wallet_money);
        limitView = (TextView) findViewById(R.id.bank_transfer_limit_money);
        bankList = (ScrollListView) findViewById(R.id.bank_transfer_bank_list);
        moneyEdit = (MoneyEditText) findViewById(R.id.bank_transfer_trans_money);
        limitArea = (LinearLayout) findViewById(R.id.bank_transfer_limit_area);
        Button confirmView = (Button) findViewById(R.id.bank_transfer_confirm);
        wechatCheck = (CheckBox) findViewById(R.id.bank_transfer_wechat_pay);
        alipayCheck = (CheckBox) findViewById(R.id.bank_transfer_alipay);
        TextView bankBind = (TextView) findViewById(R.id.bank_transfer_bank_bind);

        confirmView.setOnClickListener(this);
        bankBind.setOnClickListener(this);
        walletChoose.setOnClickListener(this);
        loadWallets();
        bankCardAdapter = new BankTransferAdapter(this, bankCards, this);
        bankList.setAdapter(bankCardAdapter);

        wechatCheck.setOnClickListener(this);
        alipayCheck.setOnClickListener(this);
        // With no bound cards the list is hidden. Otherwise refreshBoundCards refills it and
        // restores the stored selection.
        if (bankCards.size() == 0) {
            bankList.setVisibility(View.GONE);
        } else {
            refreshBoundCards();
        }
    }

    /**
     * Persists the card number, its logo id as a string (0 when bankLogoRes has no match) and its
     * IsNeedPwd flag. loadSavedCard reads the number and the flag back.
     */
    private void saveSelectedCard(HashMap<String, String> bankCard) {
        AccountStorage storage = new AccountStorage(this);
        storage.putValue("BankCardNum", bankCard.get("BankCardNum"));
        int logoRes = bankLogoRes(bankCard.get("CategoryID"), bankCard.get("BankType"));
        storage.putValue("Logo", "" + logoRes);
        storage.putValue("IsNeedPwd", bankCard.get("IsNeedPwd"));
    }

    /**
     * Linear search by BankCardNum that returns false for an empty list. A null cardNum never
     * matches, because equals(null) is false.
     */
    private boolean containsCardNum(String cardNum, ArrayList<HashMap<String, String>> bankCards) {
        for (HashMap<String, String> bankCard : bankCards) {
            if (bankCard.get("BankCardNum").equals(cardNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early when no wallet came back. That leaves cardAccNum and walletNum null, so
     * validateTransfer rejects a later confirm. Otherwise it adds display fields, hands the list
     * to requester and shows the selected wallet.
     */
    private void loadWallets() {
        requester.fillList("GetBankTransferWallet", wallets);
        if (wallets.size() == 0) {
            return;
        }
        markWalletIcons();
        requester.saveWallets(wallets);

        Bundle extras = getIntent().getExtras();
        HashMap<String, String> wallet = findSelectedWallet(extras);
        walletName = wallet.get("WalletName");
        walletNameView.setText(walletName);
        walletMoney = wallet.get("WalletMoney");
        walletMoneyView.setText(walletMoney);
        cardAccNum = wallet.get("CardAccNum");
        walletNum = wallet.get("WalletNum");
    }

    /**
     * Shared by request codes 2 and 7, which differ only in the address. Both send the account,
     * the wallet and the amount read on confirm.
     */
    private boolean requestThirdPartyPay(String address) {
        String requestData = RequestBuilder.buildThirdPartyPay(requester.getAccNum(), cardAccNum,
                walletNum, transferMoney);
        return requester.request(address, requestData);
    }

    /**
     * A CardAccNum of "0" gets the main-card icon and every other value gets the vice-card icon.
     * Every wallet also gets the current money unit.
     */
    private void markWalletIcons() {
        String unit = requester.getMoneyUnit();
        for (HashMap<String, String> wallet : wallets) {
            String icon = wallet.get("CardAccNum").equals("0") ?
                    "" + R.drawable.main_card_wallet_icon : "" + R.drawable.vice_card_wallet_icon;
            wallet.put("Icon", icon);
            wallet.put("Unit", unit);
        }
    }

    /**
     * Checking a card clears both third-party boxes and sets payType to 0, with needPassword true
     * only for IsNeedPwd "1". Unchecking clears the card number and resets payType to -1.
     */
    @Override
    public void onBankCardCheckChange(int pos, boolean checked) {
        if (checked) {
            payType = 0;
            wechatCheck.setChecked(false);
            alipayCheck.setChecked(false);
            bankCardNum = bankCards.get(pos).get("BankCardNum");
            needPassword = "1".equals(bankCards.get(pos).get("IsNeedPwd"));
        } else {
            // 没有选中卡
            bankCardNum = null;
            payType = -1;
        }
    }

    /**
     * After a password is entered, request 5 fetches a random number, and its success starts the
     * transfer (request 4).
     */
    @Override
    public void onPasswordComplete(String password) {
        this.password = password;
        requester.startRequest(this, 5);
    }

    /**
     * Dispatches on the code given to startRequest or startSilentRequest. Codes without a case
     * only hide the progress indicator.
     */
    @Override
    public void onSucceed(int requestType) {
        switch (requestType) {
            case 1:
                refreshBoundCards();
                break;
            case 3:
                requester.startRequest(this, 4);
                break;
            case 4:
                AccountStorage storage = new AccountStorage(this);
                requester.dismissDialog();
                // Registering here lets the observable's later notification reach update, which
                // finishes the screen.
                CallbackObservable.getInstance().addObserver(this);
                // Stores the recharged wallet so findSelectedWallet preselects it next time when
                // no extras are passed.
                storage.putValue("WalletNum", walletNum);
                storage.putValue("CardAccNum", cardAccNum);
                // The balance shown is computed locally as walletMoney plus transferMoney. For
                // example, "12.50" plus "20" gives "32.50".
                BigDecimal balance = new BigDecimal(walletMoney);
                BigDecimal moneyToTrans = new BigDecimal(transferMoney);
                requester.showResultDialog(getString(R.string.recharge_result),
                        getString(R.string.recharge_success),
                        walletName,
                        getResources().getString(R.string.balance),
                        balance.add(moneyToTrans).toString());
                break;
            case 5:
                // Kept for the transfer request that onCommunication builds for code 4.
                randomNumber = requester.getResultField("GetRandomNumber", "Random");
                requester.startRequest(this, 4);
                break;
            case 6:
                // The limit area stays hidden until request 6 succeeds, and it is refreshed after
                // each wallet change.
                limitArea.setVisibility(View.VISIBLE);
                limitView.setText(requester.getResultField("GetRechargeLimit", "OneLimit"));
                break;
            case 9:
                // The sign screen returns with CHECK_BOUND_BANK_REQUEST, so onActivityResult
                // reloads the bound cards.
                Intent signIntent = new Intent(this, SignBankCard.class);
                signIntent.putExtra("address", "GetSignableBank");
                startActivityForResult(signIntent, CHECK_BOUND_BANK_REQUEST);
                break;
        }
        requester.hideProgress();
    }

    /**
     * A failed card reload (1) shows no error, and a failed limit query (6) returns at once
     * without a message. Every other code shows the server error.
     */
    @Override
    public void onFailed(int requestType) {
        requester.dismissDialog();
        if (requestType != 1) {
            switch (requestType) {
                case 6:
                    return;
                default:
                    requester.showError();
                    break;
            }
        }
        requester.hideProgress();
    }

    /**
     * Builds and sends the request for each code and returns whether sending succeeded; codes with
     * no case return false. Field values are read when this runs, not when the request was
     * started.
     */
    @Override
    public boolean onCommunication(int requestType) {
        switch (requestType) {
            case 1:
                String requestData2 = RequestBuilder.buildBindedBankCard(requester.getAccNum());
                return requester.request("GetBindedBankCard", requestData2);
            case 2:
                return requestThirdPartyPay("GetAliPayInfo");
            case 3:
                // Code 3 returns the result of checkPassword with the entered password.
                return requester.checkPassword(password);
            case 4:
                // Sends the chosen card, wallet, amount, entered password, signature and the
                // random number from request 5. The literal arguments are sent exactly as written.
                String requestStr = RequestBuilder.buildBankTransfer(requester.getAccNum(),
                        bankCardNum, cardAccNum, walletNum, transferMoney,
                        "2", password, requester.getSign(),
                        "111", "code", randomNumber);
                return requester.request("BankTransfer", requestStr);
            case 5:
                String requestData5 = RequestBuilder.buildRandomNumber();
                return requester.request("GetRandomNumber", requestData5);
            case 6:
                String requestData6 = RequestBuilder.buildRechargeLimit(requester.getAccNum(), cardAccNum, walletNum);
                return requester.request("GetRechargeLimit", requestData6);
            case 7:
                return requestThirdPartyPay("GetWeixinPayInfo");
            case 9:
                String requestData9 = RequestBuilder.buildSignableBank(requester.getAccNum());
                return requester.request("GetSignableBank", requestData9);
        }
        return false;
    }

    /**
     * Any return from the sign screen clears and reloads the bound cards, even when the user
     * cancelled, because resultCode is not checked. A wallet choice returns its index in
     * "position". A missing intent or a negative index leaves the current wallet unchanged.
     * Otherwise the wallet fields are updated and the limit is queried again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHECK_BOUND_BANK_REQUEST) {
            bankCards.clear();
            requester.showProgress();
            requester.startRequest(this, 1);
        } else if (requestCode == SELECT_WALLET_REQUEST) {
            if (data == null) return;
            int pos = data.getIntExtra("position", -1);
            if (pos < 0) return;
            HashMap<String, String> wallet = wallets.get(pos);
            walletName = wallet.get("WalletName");
            walletNameView.setText(walletName);
            walletMoney = wallet.get("WalletMoney");
            walletMoneyView.setText(walletMoney);
            cardAccNum = wallet.get("CardAccNum");
            walletNum = wallet.get("WalletNum");
            requester.startSilentRequest(this, 6);
        }
    }

    /**
     * Confirm reads the amount, then validates it. Card payment opens a password dialog whose
     * completion continues in onPasswordComplete. payType 1 sends request 7, and any other valid
     * type sends request 2, each registering as an observer so update can close the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bank_transfer_confirm:
                requester.hideKeyboard();
                transferMoney = moneyEdit.getText().toString().trim();
                if (validateTransfer()) {
                    if (payType == 0) {
                        if (needPassword)
                            requester.showInputDialog(getString(R.string.input_bank_password), this);
                        else
                            requester.showPasswordDialog(this);
                    } else {
                        if (payType == 1) {
                            requester.showProgress();
                            requester.startSilentRequest(this, 7);
                        } else {
                            requester.showProgress();
                            requester.startSilentRequest(this, 2);
                        }
                        CallbackObservable.getInstance().addObserver(this);
                    }
                }
                break;
            case R.id.bank_transfer_wallet:
                // Choosing a wallet is refused when no wallet was loaded.
                if (wallets.size() == 0) {
                    requester.showToast(getString(R.string.no_recharge_wallet));
                    return;
                }
                Intent walletChooseIntent = new Intent(BankTransfer.this,
                        WalletChoose.class);
                walletChooseIntent.putExtra("Type", "GetBankTransferWallet");
                startActivityForResult(walletChooseIntent, SELECT_WALLET_REQUEST);
                break;
            case R.id.bank_transfer_bank_bind:
                requester.showProgress();
                requester.startSilentRequest(this, 9);
                break;
            case R.id.bank_transfer_wechat_pay:
                // The two third-party boxes and the card list are kept mutually exclusive:
                // checking one clears the others and sets payType, and unchecking resets it to -1.
                if (((CheckBox) view).isChecked()) {
                    alipayCheck.setChecked(false);
                    bankCardAdapter.cancelCheck();
                    payType = 1;
                } else {
                    payType = -1;
                }
                break;
            case R.id.bank_transfer_alipay:
                if (((CheckBox) view).isChecked()) {
                    wechatCheck.setChecked(false);
                    bankCardAdapter.cancelCheck();
                    payType = 2;
                } else {
                    payType = -1;
                }
                break;
        }
    }

    /**
     * The lists must exist before initViews fills and binds them. The limit query runs after
     * initViews because it uses requester and the wallet fields set there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_transfer);
        bankCards = new ArrayList<>();
        wallets = new ArrayList<>();
        initViews();
        requester.startSilentRequest(this, 6);
    }

    /**
     * Reads back what saveSelectedCard stored; needPassword is true only for "1".
     */
    private void loadSavedCard() {
        AccountStorage storage = new AccountStorage(this);
        bankCardNum = storage.getValue("BankCardNum");
        needPassword = storage.getValue("IsNeedPwd").equals("1");
    }

    /**
     * Refills the cards, adds logo ids and makes sure a valid card is stored. If the stored number
     * is missing from the list, null, or "0" (which CampusNetBank writes after unbinding the
     * stored card), the first card is stored. Otherwise the matching card is stored again. Finally
     * the adapter is notified and the selection is reloaded into the fields.
     */
    private void refreshBoundCards() {
        AccountStorage storage = new AccountStorage(this);
        bankCards.clear();
        requester.fillList("GetBindedBankCard", bankCards);
        if (bankCards.size() == 0) {
            requester.showToast(getString(R.string.no_bound_bank_card));
            return;
        }
        bankList.setVisibility(View.VISIBLE);
        markCardIcons();
        // This local shadows the field, which loadSavedCard sets at the end.
        String bankCardNum = storage.getValue("BankCardNum");
        if (!containsCardNum(bankCardNum, bankCards) || bankCardNum == null || bankCardNum.equals("0")) {
            saveSelectedCard(bankCards.get(0));
        } else {
            for (int i = 0; i < bankCards.size(); i++) {
                HashMap<String, String> bankCard = bankCards.get(i);
                if (bankCardNum.equals(bankCards.get(i).get("BankCardNum"))) {
                    saveSelectedCard(bankCard);
                }
            }
        }
        bankCardAdapter.notifyDataSetChanged();
        loadSavedCard();
    }

    /**
     * Checks in a fixed order and reports only the first problem: pay type, card account, wallet,
     * then a non-empty amount. With no pay type and no amount, only the choose-pay-type toast
     * appears.
     */
    private boolean validateTransfer() {
        if (payType == -1) {
            requester.showToast(getString(R.string.choose_pay_type));
        } else if (cardAccNum == null) {
            requester.showToast(getString(R.string.choose_in_card));
        } else if (walletNum == null) {
            requester.showToast(getString(R.string.choose_in_wallet));
        } else if (transferMoney.equals("")) {
            requester.showToast(getString(R.string.input_transfer_money));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Adds the large bank logo id as Icon for the adapter; unlisted banks get "0".
     */
    private void markCardIcons() {
        for (HashMap<String, String> bankCard : bankCards) {
            int logoRes = bankLogoRes(bankCard.get("CategoryID"), bankCard.get("BankType"));
            bankCard.put("Icon", "" + logoRes);
        }
    }

    /**
     * Stores and reloads the tapped card. needPassword is then taken directly from the tapped card
     * when it has an IsNeedPwd value.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        HashMap<String, String> bankCard = bankCards.get(pos);
        saveSelectedCard(bankCard);
        loadSavedCard();
        String isNeedPwd = bankCard.get("IsNeedPwd");
        if (isNeedPwd != null) {
            needPassword = isNeedPwd.equals("1");
        }
    }

    /**
     * Removes itself from the observable before finishing, so one notification closes the screen
     * only once.
     */
    @Override
    public void update(Observable observable, Object data) {
        observable.deleteObserver(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters in case update never ran, so the shared singleton stops holding this
        // activity.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
