/*
 * Binds a bank card to the account. The bank comes from the cached GetSignableBank list or,
 * through request 2, from past cards shown in a dialog handled by HistoryCardListener. The card
 * number field's TextWatcher methods allow only digits and add a space after every four.
 * Submitting checks the number and then authenticates by fingerprint or the password popup; both
 * paths set password and start request 1, which fetches a random number and sends SignBankCard
 * with bankNum, cardNumText and epId. After success the activity observes CallbackObservable and
 * finishes on its next notification.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BankIcons;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import auth.AuthResultListener;
import app.pay.MessageListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SignBankCard extends BaseActivity implements View.OnClickListener,
        SelectionListener, MessageListener, TextWatcher, AuthResultListener,
        AdapterView.OnItemClickListener, Observer {
    /**
     * Length after the last formatting pass; comparing it with the new length tells typing from
     * deleting.
     */
    private int lastLength = 0;
    private String bankNum, cardNumText, password;
    private EditText cardNumInput;
    private ImageView bankIconView;
    private AppHelper dialogs;
    private TextView bankNameView;
    private ArrayList<HashMap<String, String>> signableBanks, historyCards;
    private ChooseDialog bankPopup, historyPopup;
    private Button nextButton;
    /**
     * trimPending, changedStart and changedCount are set in onTextChanged and used in
     * afterTextChanged to delete rejected input; spaceInserted marks the edit caused by the
     * watcher's own space so it is not checked as user input.
     */
    private boolean trimPending, spaceInserted = false;
    private int changedCount;
    private int changedStart;
    private String epId;

    private void fillBankInfo(ArrayList<HashMap<String, String>> bankList, boolean showNum) {
        for (HashMap<String, String> bankInfo : bankList) {
            String bankName = bankInfo.get("BankType");
            // The icon's resource id is stored as a string because the maps hold String values;
            // ChooseDialog binds it to sign_bank_choose_icon.
            bankInfo.put("Icon", BankIcons.getBankIcon(bankInfo.get(
                    "CategoryID"), bankName) + "");
            if (showNum) {
                String bankCardNum = bankInfo.get("BankCardNum");
                if (bankCardNum == null)
                    continue;
                // Masks all but the last four digits, so a card ending 1234 gets "BankType ( ****
                // **** **** 1234 )"; a number shorter than four characters makes substring throw.
                String numAdd = "**** **** **** " + bankCardNum.substring(bankCardNum.length() - 4);
                bankInfo.put("BankName", bankInfo.get(
                        "BankType") + " ( " + numAdd + " )");
            }
        }
    }

    private boolean isNonDigit(char key) {
        // True for any character other than the ASCII digits 0 to 9.
        return key != '0' && key != '1' && key != '2' && key != '3' && key != '4'
                && key != '5' && key != '6' && key != '7' && key != '8'
                && key != '9';
    }

    private void selectBank(HashMap<String, String> bank) {
        // The bankNum set here is the one request 1 sends.
        bankNum = bank.get("BankNum");
        String bankType = bank.get("BankType");
        String categoryID = bank.get("CategoryID");
        bankNameView.setText(bankType);
        bankIconView.setImageResource(BankIcons.getBankIcon(categoryID, bankType));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void submitCardNum() {
        // Spaces added by the watcher are removed before checking, and fewer than 10 digits is
        // rejected.
        cardNumText = cardNumInput.getText().toString().replace(" ", "");
        if (cardNumText.equals("")) {
            dialogs.showToast(getString(R.string.please_input_bank_card_num));
        } else if (cardNumText.length() < 10) {
            dialogs.showToast(getString(R.string.bank_card_num_lenth_error));
        } else {
            // Fingerprint is used only when it is enabled and the helper reports device status 1;
            // otherwise the confirm popup collects the password, and onError falls back to the
            // same popup.
            if (DataAccess.isUseFingerPrintPay()
                    && dialogs.getDeviceStatus() == 1) {
                startFingerprintAuth(this);
            } else
                showConfirmPopup(this);
        }
    }

    @Override
    public void onSucceeded() {
        // After a fingerprint match the stored password is used, so request 1 runs just as it does
        // after the popup.
        password = DataAccess.getPassword();
        dialogs.startRequestThread(this, 1);
    }

    @Override
    public void onSelect(int position) {
        // Position 2 shows the last message as a toast and any other position shows it through
        // showLastMessage; both then close the progress dialog and the popup.
        if (position == 2)
            dialogs.showToast(dialogs.getLastMessage());
        else
            dialogs.showLastMessage();
        dialogs.dismissProgressDialog();
        dismissPopup();
    }

    @Override
    public void afterTextChanged(Editable s) {
        int currentLength = s.length();
        // Deletes the range that onTextChanged flagged, clamped to the current length. The delete
        // re-enters this watcher with a count of 0, which clears trimPending, and that nested pass
        // does the formatting.
        if (trimPending) {
            s.delete(changedStart, Math.min(changedStart + changedCount, currentLength));
            return;
        }

        if (currentLength > 0) {
            nextButton.setBackgroundResource(R.drawable.alert_confirm_bg);
            nextButton.setEnabled(true);
            if (lastLength < currentLength) {
                // Reaching a multiple of 5 while typing inserts a space before the new character:
                // "1234" plus "5" has length 5, so a space goes in at index 4, giving "1234 5".
                if (currentLength % 5 == 0) {
                    spaceInserted = true;
                    s.insert(currentLength - 1, " ");
                }
            } else if (lastLength > currentLength && (currentLength % 5 == 0)) {
                s.delete(currentLength - 1, currentLength);
            }
            // Read after any nested watcher pass, so it holds the final length including an
            // inserted or removed space.
            lastLength = s.length();
        } else {
            nextButton.setBackgroundResource(R.drawable.bt_disable_bg);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onChange(int requestCode) {
        dialogs.dismissProgressDialog();
        switch (requestCode) {
            case 1:
                CallbackObservable.getInstance().addObserver(this);
                dismissPopup();
                dialogs.openSuccessPage(getString(R.string.sign_result),
                        getString(R.string.bank_card_sign_success));
                break;
            case 2:
                // Cleared first so repeated taps do not append duplicate history entries.
                historyCards.clear();
                dialogs.fillRequestResult("GetHistoryBankCard", historyCards);
                fillBankInfo(historyCards, true);
                historyPopup = new ChooseDialog(this,
                        getString(R.string.choose_bank), R.layout.sign_bank_choose,
                        historyCards, new String[]{
                        "Icon",
                        "BankName"}, new int[]{
                        R.id.sign_bank_choose_icon,
                        R.id.sign_bank_choose_name},
                        new HistoryCardListener());
                historyPopup.show();
            default:
                break;
        }
    }

    @Override
    public boolean shouldAccept(int requestCode) {
        String action, key;
        boolean status = true;
        switch (requestCode) {
            case 1:
                // GetRandomNumber must succeed first, and its value becomes the last SignBankCard
                // parameter; if it fails, false is returned and no signing request is sent.
                key = ServiceRequests.getRandomNumberParams();
                if (!dialogs.sendRequest("GetRandomNumber", key))
                    return false;
                key = dialogs.getRandomNumber();
                key = ServiceRequests.payBankCard(DataAccess.getAccNum(), epId,
                        bankNum, cardNumText, "1", password, key);
                action = "SignBankCard";
                break;
            case 2:
            	key = ServiceRequests.queryEpid(DataAccess.getAccNum(), epId);
                action = "GetHistoryBankCard";
                break;
            default:
                return false;
        }
        status = dialogs.sendRequest(action, key);
        return status;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clearing the number first means the watcher disables the next button until a number is
        // typed for the new bank.
        cardNumInput.setText("");
        selectBank(signableBanks.get(position));
        bankPopup.dismiss();
    }

    @Override
    public void onAttemptFailed() {
    }

    @Override
    public void onError() {
        showConfirmPopup(this);
    }

    @Override
    public void onMessage(String message) {
        password = message;
        dialogs.startRequestThread(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is ignored; any other result code is used directly as the index in
        // signableBanks of the chosen bank.
        if (resultCode == RESULT_OK) {
            return;
        }
        selectBank(signableBanks.get(resultCode));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_bank_card_bank:
                if (signableBanks.size() == 0) {
                    dialogs.showToast(getString(R.string.no_signable_bank));
                    return;
                }
                bankPopup = new ChooseDialog(this,
                        getString(R.string.choose_bank), R.layout.sign_bank_choose,
                        signableBanks, new String[]{
                        "Icon",
                        "BankType"},
                        new int[]{R.id.sign_bank_choose_icon,
                                R.id.sign_bank_choose_name}, this);
                bankPopup.show();
                break;
            case R.id.sign_bank_card_next:
                submitCardNum();
                break;
            case R.id.sign_bank_card_info:
                String name = dialogs.getResultField("GetAccInfo",
                        "AccName");
                String idNo = dialogs.getResultField("GetAccInfo", "IDNo");
                // The leading U+3000 ideographic space indents the first line of the dialog text.
                new CommonAlertDialog(this, getString(R.string.user_info),
                        "\u3000" + getString(R.string.name) + ": " + name + "\n"
                                + getString(R.string.id_no) + ": " + idNo, true)
                        .show();
                break;
            case R.id.sign_bank_card_quick:
                dialogs.showProgressDialog();
                dialogs.startRequestThread(this, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_bank_card);
        nextButton = findViewById(R.id.sign_bank_card_next);
        cardNumInput = findViewById(R.id.sign_bank_card_num);
        TextView accName = findViewById(R.id.sign_bank_card_name);
        bankNameView = findViewById(R.id.sign_bank_card_bank_name);
        LinearLayout bankLayout = findViewById(R.id.sign_bank_card_bank);
        Button quickChoose = findViewById(R.id.sign_bank_card_quick);
        bankIconView = findViewById(R.id.sign_bank_card_icon);

        bankLayout.setOnClickListener(this);
        cardNumInput.addTextChangedListener(this);

        dialogs = new AppHelper(this);
        setTitleText(getString(R.string.sign_bank_card));

        String isSCP = dialogs.getResultField("GetSysParams", "IsSCP");
        // An IsSCP value of "0" hides the quick-choose button, so request 2 cannot be started; a
        // missing value keeps the button.
        if (isSCP != null && isSCP.equals("0"))
        {
            quickChoose.setVisibility(View.GONE);
        }

        accName.setText(dialogs.getResultField("GetAccInfo", "AccName"));
        nextButton.setOnClickListener(this);
        Intent intent = getIntent();
        // The BankNum extra is replaced by the first signable bank whenever that list is
        // non-empty.
        bankNum = intent.getStringExtra("BankNum");
        epId = intent.getStringExtra("EPID");
        signableBanks = new java.util.ArrayList<>();
        historyCards = new java.util.ArrayList<>();
        dialogs.fillRequestResult("GetSignableBank", signableBanks);
        fillBankInfo(signableBanks, false);
        if (!signableBanks.isEmpty())
            selectBank(signableBanks.get(0));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A count of 0 means text was only removed, and spaceInserted means this is the watcher's
        // own space, so neither case is checked.
        if (count == 0 || spaceInserted) {
            trimPending = false;
            spaceInserted = false;
        } else {
            changedCount = count;
            changedStart = start;
            // A multi-character insertion such as a paste is always removed; a single character is
            // removed only when it is not a digit.
            if (count > 1) {
                trimPending = true;
            } else {
                trimPending = isNonDigit(s.charAt(start));
            }
        }
    }

    private class HistoryCardListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            cardNumInput.setText("");
            HashMap<String, String> history = historyCards.get(position);
            selectBank(history);

            String bankCardNum = history.get("BankCardNum");
            if (bankCardNum == null)
                return;

            // Appends one character at a time so each passes the single-digit check in
            // onTextChanged and the spacing runs as if typed; the whole number in one call would
            // be removed as a multi-character insert.
            for (int i = 0; i < bankCardNum.length(); i++) {
                char key = bankCardNum.charAt(i);
                cardNumInput.append(key + "");
            }
            historyPopup.dismiss();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reached through the observer registered after a successful signing, and closes the
        // screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared observable; this has no effect when onChange never added it.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
