/*
 * Collects the card and amount for a scanned payment and submits it. onCreate reads the QR fields
 * sent by Scan, taking payType from field 1 and deviceMode from field 4. It also fills the card
 * list from the GetAccCardInfo result and shows business and wallet data from GetOrderByNum or
 * GetDeviceInfo. Confirming starts request 1 once a password arrives through onMessage, or a
 * stored one through onSucceeded; shouldAccept then fetches a random session key and sends one of
 * three payment requests, and onChange opens PaySuccess. Choosing another card re-queries the
 * wallet with request 2 or 3, and refreshWallet redraws it.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.MoneyEditText;

import auth.AuthResultListener;

import app.pay.MessageListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 *  扫一扫付款操作
 */
public class ScanPay extends BaseActivity
        implements SelectionListener, MessageListener, View.OnClickListener, AuthResultListener, AdapterView.OnItemClickListener, Observer {

    /**
     * A value of "0" selects the offline path and any other value the online order path, unless
     * payType is "2".
     */
    private String deviceMode;

    /**
     * Index into cardList and the GetAccCardInfo result. The starting value 0 matches the card
     * Scan used for its lookups.
     */
    private int selectedCardIndex = 0;

    private String payType;

    /**
     * Set by onMessage, or by onSucceeded from the saved password, before request 1 starts.
     */
    private String payPassword;

    /**
     * Fixed from field 5 for types other than "2"; typed by the user for type "2".
     */
    private String payAmount;

    private MoneyEditText moneyEditText;

    private TextView walletNameView;

    private TextView cardNameView;

    private TextView walletBalanceView;

    /**
     * Set in onItemClick and sent by case 3 of shouldAccept, in the same argument order Scan used
     * for its GetDeviceInfo request.
     */
    private String terminalCode;

    private String deviceCode;

    private String[] qrParts;

    private ChooseDialog cardPopup;

    private ArrayList<HashMap<String, String>> cardList;

    private AppHelper serverRequest;

    private boolean offlinePay(String sessionKey, String cardAccNum) {
        // Offline payment passes fields 6, 5, 11, 10, 8 and 9 straight from the QR, so such a code
        // must carry at least 12 fields.
        String args = ServiceRequests.rechargeWallet(cardAccNum, qrParts[6],
                qrParts[5], qrParts[11], qrParts[10], qrParts[8], qrParts[9], payPassword, sessionKey);

        return serverRequest.sendRequest("OfflineQRPay", args);
    }

    private boolean qrPay(String sessionKey, String cardAccNum) {
        // Online payment needs only the device mode and the card besides the credentials.
        String args = ServiceRequests.payOrder(DataAccess.getAccNum(), deviceMode, cardAccNum,
                payPassword, sessionKey);

        return serverRequest.sendRequest("QRPay", args);
    }

    private boolean deductPay(String sessionKey, String cardAccNum) {
        // Entered-amount payment sends the typed payAmount together with QR fields 6, 4, 7 and 8.
        String account = DataAccess.getAccNum();
        String deviceCode = qrParts[6];
        String walletNumber = cardAccNum;
        String sourceSystem = qrParts[4];
        String amount = payAmount;
        String businessCode = qrParts[7];
        String deviceName = payPassword;
        String password = sessionKey;
        String terminalSerial = qrParts[8];

        String args = ServiceRequests.payDuration(account, deviceCode, walletNumber,
                sourceSystem, amount, businessCode, deviceName, password, terminalSerial);

        return serverRequest.sendRequest("DeductMoney", args);
    }

    private void refreshWallet() {
        // Reads the card name at selectedCardIndex from the GetAccCardInfo result, so an index
        // past that list throws.
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        HashMap<String, String> item;

        serverRequest.fillRequestResult("GetAccCardInfo", items);
        item = items.get(selectedCardIndex);

        cardNameView.setText(item.get("CardName"));

        // Wallet data comes from the request that onItemClick picks: GetDeviceInfo for payType "2"
        // or offline mode, and GetOrderByNum otherwise.
        if (payType.equals("2") || deviceMode.equals("0")) {
            walletNameView.setText(serverRequest.getResultField("GetDeviceInfo",
                    "WalletName"));
            walletBalanceView.setText(serverRequest.getResultField("GetDeviceInfo",
                    "WalletMoney"));
        } else {
            walletNameView.setText(serverRequest.getResultField("GetOrderByNum",
                    "WalletName"));
            walletBalanceView.setText(serverRequest.getResultField("GetOrderByNum",
                    "WalletMoney"));
        }
    }

    @Override
    public void onSucceeded() {
        // Fingerprint success reuses the password saved after the last successful payment.
        payPassword = DataAccess.getPassword();
        serverRequest.startRequestThread(this, 1);
    }

    @Override
    public void onSelect(int code) {
        // Shows the server message and closes the dialog and card popup, leaving the form open for
        // another try.
        serverRequest.showLastMessage();
        serverRequest.dismissProgressDialog();
        dismissPopup();
    }

    @Override
    public void onChange(int code) {
        serverRequest.dismissProgressDialog();
        dismissPopup();

        switch (code) {
            case 1:
                // Registered so a later CallbackObservable notification finishes this screen
                // through update().
                CallbackObservable.getInstance().addObserver(this);

                Intent resultIntent = new Intent(this, PaySuccess.class);

                resultIntent.putExtra("CategoryID", 2);

                // An offline type-3 payment reports Type "0"; other payments report payType
                // itself, for example "2" for an entered amount.
                if (payType.equals("3") && deviceMode.equals("0")) {
                    resultIntent.putExtra("Type", "0");
                } else {
                    resultIntent.putExtra("Type", payType);
                }

                startActivity(resultIntent);
                // The password is saved only after a successful payment; onSucceeded reuses it for
                // fingerprint payments.
                DataAccess.savePassword(payPassword);

                break;
            case 2:
            case 3:
                // Follows a card change and redraws the wallet from the new result.
                refreshWallet();
                break;
        }
    }

    @Override
    public boolean shouldAccept(int code) {
        // The card is read before the switch, so every request code uses the currently selected
        // card.
        String cardAccNum = cardList.get(selectedCardIndex).get("CardAccNum");

        boolean result = false;
        String args;

        switch (code) {
            case 1:
                // A fresh random value is fetched for each payment attempt and passed as the
                // session key. If that request fails, no payment is sent.
                args = ServiceRequests.queryRandomNumber();
                result = serverRequest.sendRequest("GetRandomNumber", args);
                if (result) {
                    String sessionKey = serverRequest.getResultField("GetRandomNumber",
                            "Random");

                    if (payType.equals("2")) {
                        /* 指定金额消费 */
                        result = deductPay(sessionKey, cardAccNum);
                    } else if (deviceMode.equals("0")) {
                        /* 离线消费 */
                        result = offlinePay(sessionKey, cardAccNum);
                    } else {
                        /* 在线消费 */
                        result = qrPay(sessionKey, cardAccNum);
                    }
                }
                break;
            case 2:
                // Reloads the online order for the newly chosen card.
                args = ServiceRequests.queryOrder(DataAccess.getAccNum(), qrParts[4], cardAccNum);
                result = serverRequest.sendRequest("GetOrderByNum", args);
                break;
            case 3:
                args = ServiceRequests.bindBusinessDevice(DataAccess.getAccNum(),
                        deviceCode, terminalCode, cardAccNum);
                result = serverRequest.sendRequest("GetDeviceInfo", args);
                break;
        }
        return result;
    }

    @Override
    public void onError() {
        // A fingerprint error falls back to password entry.
        showConfirmPopup(this);
    }

    @Override
    public void onMessage(String message) {
        // The received text becomes the payment password for request 1.
        payPassword = message;
        serverRequest.startRequestThread(this, 1);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        // The card link opens a chooser over cardList whose clicks come back to onItemClick.
        if (view.getId() == R.id.wallet_opt_change) {
            cardPopup = new ChooseDialog(this,
                    getString(R.string.choose_card),
                    R.layout.question_item, cardList, new String[]{"CardName"},
                    new int[]{R.id.pop_window_item_text}, this);
            cardPopup.show();
        } else {
            payAmount = moneyEditText.getText().toString();
            // For types other than "2" the field is prefilled and disabled, so this check only
            // stops an empty typed amount.
            if (payAmount.equals("")) {
                serverRequest.showToast(getString(R.string.input_pay_money));
                return;
            }
            hideKeyboard();
            // Fingerprint is used only when it is enabled and getDeviceStatus() returns 1;
            // otherwise the confirm popup asks for the password.
            if (DataAccess.isUseFingerPrintPay() && serverRequest.getDeviceStatus() == 1) {
                startFingerprintAuth(this);
            } else {
                showConfirmPopup(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_pay);

        serverRequest = new AppHelper(this);
        // Scan sends the decrypted fields under the "CategoryID" extra.
        qrParts = getIntent().getStringArrayExtra("CategoryID");

        setTitleText(getString(R.string.pay));

        TextView businessNameView = findViewById(R.id.scan_pay_business);
        moneyEditText = findViewById(R.id.wallet_opt_money);
        Button nextButton = findViewById(R.id.scan_pay_next);
        TextView changeView = findViewById(R.id.wallet_opt_change);
        TextView promptView = findViewById(R.id.wallet_opt_prompt);
        walletNameView = findViewById(R.id.wallet_opt_wallet);
        walletBalanceView = findViewById(R.id.wallet_opt_balance);
        cardNameView = findViewById(R.id.wallet_opt_card);

        cardList = new ArrayList<>();

        serverRequest.fillRequestResult("GetAccCardInfo", cardList);

        promptView.setText(R.string.consume_money);

        changeView.setOnClickListener(this);

        payType = qrParts[1];
        deviceMode = qrParts[4];

        if (!payType.equals("2")) {
            // Field 5 holds the amount in hundredths: "1250" gives "12.5" and "100" gives "1.0".
            // The field is then locked.
            payAmount = Float.parseFloat(qrParts[5]) / 100 + "";
            moneyEditText.setText(payAmount);
            moneyEditText.setEnabled(false);

            if (!deviceMode.equals("0")) {
                businessNameView.setText(serverRequest.getResultField("GetOrderByNum",
                        "BusinessName"));
            } else {
                businessNameView.setText(serverRequest.getResultField("GetDeviceInfo",
                        "BusinessName"));
            }
        } else {
            // Type "2" reads the business name from GetDeviceInfo, the request Scan sent for that
            // type.
            businessNameView.setText(serverRequest.getResultField("GetDeviceInfo", "BusinessName"));
        }

        nextButton.setOnClickListener(this);

        refreshWallet();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedCardIndex = position;
        cardPopup.dismiss();
        serverRequest.showProgressDialog();

        // Request 3 (GetDeviceInfo) is the default, for type "2" and offline mode. Online mode
        // switches to request 2 (GetOrderByNum), which needs no terminal or device code.
        int request = 3;

        if (payType.equals("2")) {
            terminalCode = qrParts[4];
            deviceCode = qrParts[6];
        } else if (!deviceMode.equals("0")) {
            request = 2;
        } else {
            terminalCode = qrParts[6];
            deviceCode = qrParts[8];
        }

        serverRequest.startRequestThread(this, request);
    }

    @Override
    protected void onDestroy() {
        // Removes only this observer, unlike Scan, which clears them all.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }

    /**
     * A single failed fingerprint attempt does nothing here; only onError falls back to the
     * password popup.
     */
    @Override
    public void onAttemptFailed() {}
}
