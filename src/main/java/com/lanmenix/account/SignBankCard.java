/*
 * Binds a bank card to the account: the user picks a bank, types a card number and confirms with a
 * password. onCreate loads the bank list from the cached reply named by the "address" extra and
 * adds an icon resource to each entry for ChooseDialog. A TextWatcher keeps the number field to
 * digits and puts a space after every four digits. After the password, request 1 fetches a random
 * number and its success starts request 2, which sends SignBankCard. Success then shows a result
 * dialog and registers with CallbackObservable so a notification finishes the screen.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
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

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class SignBankCard
        extends Activity
        implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener, Observer {
    private ServerRequest requester;
    private EditText cardNumInput;
    private TextView bankNameView;
    private ImageView bankIconView;
    private ArrayList<HashMap<String, String>> banks;
    private ChooseDialog bankPopup;
    private Button signButton;

    //输入框
    private int lastLength = 0;
    /**
     * Set while the watcher inserts its own space, so onTextChanged does not treat that space as
     * typed input.
     */
    private boolean spaceInserted = false;
    /**
     * Set by onTextChanged when the text just inserted must be removed again in afterTextChanged.
     */
    private boolean suppressChange;
    /**
     * Length and start of the latest insertion, used to cut it out.
     */
    private int deleteCount;
    private int deleteStart;

    /**
     * Starts from the "BankNum" extra and is replaced whenever a bank is shown.
     */
    private String bankNum;
    private String cardNum;
    private String token;
    /**
     * Random value read after request 1, sent in the SignBankCard packet.
     */
    private String random;


    private void submit() {
        // Spaces added by the watcher are stripped before the checks and before sending.
        cardNum = cardNumInput.getText().toString().replace(" ", "");
        if (cardNum.equals("")) {
            requester.showToast(getString(R.string.please_input_bank_card_num));
            return;
        }

        // Fewer than 10 digits is rejected; for example "1234 5678 9" leaves 9 digits.
        if (cardNum.length() < 10) {
            requester.showToast(getString(R.string.bank_card_num_lenth_error));
            return;
        }

        requester.showAuthDialog(this);
    }


    /**
     * Returns true for any character outside ASCII '0' to '9', the space included.
     */
    private boolean isNonDigit(char c) {
        if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4')
            return false;
        if (c == '5' || c == '6' || c == '7' || c == '8' || c == '9')
            return false;
        return true;
    }

    /**
     * Substrings are tested in order and the first match picks the drawable; a name matching none
     * gives 0.
     */
    private int getBankIcon(String bankName) {
        if (bankName.contains("工商银行"))
            return R.drawable.icbc_icon;
        else if (bankName.contains("中国银行"))
            return R.drawable.boc_icon;
        else if (bankName.contains("邮政"))
            return R.drawable.psbc_icon;
        else if (bankName.contains("甘肃"))
            return R.drawable.bog_icon;
        else if (bankName.contains("建设"))
            return R.drawable.cbc_icon;
        else if (bankName.contains("农业"))
            return R.drawable.abc_icon;
        else if (bankName.contains("交通"))
            return R.drawable.bocom_icon;
        else
            return 0;
    }

    private void addBankIcons() {
        // Stored as text so ChooseDialog can bind the "Icon" key to the icon view.
        for (HashMap<String, String> bank : banks)
            bank.put("Icon", getBankIcon(bank.get("BankType")) + "");
    }

    private void showBank(HashMap<String, String> bank) {
        bankNum = bank.get("BankNum");
        String bankName = bank.get("BankType");
        bankNameView.setText(bankName);
        bankIconView.setImageResource(getBankIcon(bankName));
    }

    @Override
    public void onPasswordComplete(String result) {
        token = result;
        // Request 1 gets a random number; request 2 starts only from onSucceed once that number is
        // read.
        requester.startRequest(this, 1);
    }

    @Override
    public void onSucceed(int id) {
        switch (id) {

            case 1:
                random = requester.getField("GetRandomNumber", "Random");
                requester.startRequest(this, 2);
                break;

            case 2:
                CallbackObservable.getInstance().addObserver(this);
                requester.dismissAuthDialog();
                requester.showResultDialog(
                        getString(R.string.sign_result),
                        getString(R.string.bank_card_sign_success));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count 0 is a pure deletion, and spaceInserted marks the watcher's own space; both leave
        // the text alone and reset the flags.
        if (count == 0 || spaceInserted) {
            suppressChange = false;
            spaceInserted = false;
        } else {
            deleteStart = start;
            // Insertions of several characters, such as a paste, are removed; a single character
            // is removed only when it is not a digit.
            if (count > 1) {
                deleteCount = count;
                suppressChange = true;
            } else {
                deleteCount = count;
                suppressChange = isNonDigit(s.charAt(start));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        // The delete call re-enters the watcher with count 0, which clears suppressChange before
        // the nested afterTextChanged runs.
        if (suppressChange) {
            // Drops the deleteCount characters that were just inserted.
            s.delete(deleteStart, deleteStart + deleteCount);
            return;
        }

        if (length > 0) {
            signButton.setBackgroundResource(R.drawable.alert_confirm_bg);
            signButton.setEnabled(true);

            //添加/删除空格
            if (lastLength < length) {
                // Reaching a length that is a multiple of 5 puts a space before the last typed
                // digit: typing "5" after "1234" gives length 5, and inserting at index 4 yields
                // "1234 5".
                if (length % 5 == 0) {
                    spaceInserted = true;
                    s.insert(length - 1, " ");
                }
            } else if (lastLength > length) {
                // Deleting back to a multiple of 5 drops the trailing space: removing "5" from
                // "1234 5" leaves "1234 " of length 5, and its last character is cut.
                if (length % 5 == 0) {
                    s.delete(length - 1, length);
                }
            }

            // Read after any insert or delete so the next change compares against the final text.
            lastLength = s.length();
        } else {
            signButton.setBackgroundResource(R.drawable.bt_disable_bg);
            signButton.setEnabled(false);
        }
    }

    @Override
    public void onFailed(int id) {
        requester.resetAuth();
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
                break;
            case 2:
                // token is the password dialog's result and random comes from request 1; the other
                // literal arguments are sent as they stand.
                packet = RequestBuilder.signBankCardPacket(
                        requester.getAccNum(),
                        bankNum,
                        cardNum,
                        "1",
                        token,
                        "imei",
                        "seed",
                        "code",
                        random);
                result = requester.request("SignBankCard", packet);
                break;

            default:
                result = false;

        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK is used as the index into banks.
        if (resultCode == RESULT_OK)
            return;

        HashMap<String, String> bank = banks.get(resultCode);
        showBank(bank);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_bank_card_bank) {
            if (banks.size() == 0) {
                requester.showToast(getString(R.string.no_signable_bank));
                return;
            }

            // Row clicks come back to onItemClick, which shows that bank and closes this dialog.
            bankPopup = new ChooseDialog(
                    this,
                    getString(R.string.choose_bank),
                    R.layout.sign_bank_choose,
                    banks,
                    new String[]{"Icon", "BankType"},
                    new int[]{
                            R.id.sign_bank_choose_icon,
                            R.id.sign_bank_choose_name
                    },
                    this);
            return;
        }

        // Every other registered click is the sign button.
        submit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_bank_card);
        signButton = (Button) findViewById(R.id.sign_bank_card_bt);
        cardNumInput = (EditText) findViewById(R.id.sign_bank_card_num);
        TextView nameView = (TextView) findViewById(R.id.sign_bank_card_name);
        bankNameView = (TextView) findViewById(R.id.sign_bank_card_bank_name);
        LinearLayout bank = (LinearLayout) findViewById(R.id.sign_bank_card_bank);
        bankIconView = (ImageView) findViewById(R.id.sign_bank_card_icon);

        bank.setOnClickListener(this);
        cardNumInput.addTextChangedListener(this);
        requester = new ServerRequest(this);
        requester.setTitleText(getString(R.string.sign_bank_card));
        nameView.setText(requester.getField("AccountLogin", "AccName"));

        signButton.setOnClickListener(this);

        bankNum = getIntent().getStringExtra("BankNum");

        banks = new ArrayList<HashMap<String, String>>();
        // The "address" extra names the cached list. When it is non-empty, index 0 is shown.
        String key = getIntent().getStringExtra("address");
        requester.getList(key, banks);
        addBankIcons();

        //显示第一个银行
        if (banks.size() > 0)
            showBank(banks.get(0));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showBank(banks.get(position));
        bankPopup.dismiss();
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
        // Unregisters after finishing so later notifications no longer reach this screen.
        o.deleteObserver(this);
    }
}
