/*
 * Drives a transfer to the account named in a scanned code's message. onCreate shows the payee and
 * the first wallet cached under GetQRTransferWallet, and the user enters an amount and confirms.
 * onMessage then starts background request 1, which shouldAccept sends as QRTransfer. Changing
 * wallets runs request 2 to refresh the list and opens WalletChoose, whose returned position feeds
 * showWallet. The wallet and amount fields are filled by these steps and read together when
 * request 1 is built.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.CircleImage;
import com.lanmenix.widget.MoneyEditText;

import app.pay.MessageListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ScanTransfer extends BaseActivity implements SelectionListener,
        MessageListener, View.OnClickListener, Observer {
    private AppHelper dialogs;
    private TextView walletNameView, cardNameView, balanceView;
    private MoneyEditText moneyInput;
    /**
     * Filled by onCreate, showWallet, submitAmount and onMessage; shouldAccept reads them all for
     * the QRTransfer request.
     */
    private String walletNum, cardAccNum, userAccNum, amount, qrCode, serialNo, epId;
    private ArrayList<HashMap<String, String>> walletList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_transfer);
        dialogs = new AppHelper(this);
        setTitleText(getString(R.string.transfer));

        TextView name = findViewById(R.id.scan_transfer_acc);
        CircleImage pic = findViewById(R.id.scan_transfer_pic);
        TextView personType = findViewById(R.id.scan_transfer_per);
        moneyInput = findViewById(R.id.wallet_opt_money);
        Button next = findViewById(R.id.scan_transfer_next);
        TextView changeWallet = findViewById(R.id.wallet_opt_change);
        walletNameView = findViewById(R.id.wallet_opt_wallet);
        cardNameView = findViewById(R.id.wallet_opt_card);
        balanceView = findViewById(R.id.wallet_opt_balance);
        next.setOnClickListener(this);
        changeWallet.setOnClickListener(this);

        walletList = new ArrayList<>();
        // Read once from the cached AccountLogin result; only request 2 sends it.
        epId = dialogs.getResultField("AccountLogin", "EPID");

        Intent intent = getIntent();
        String[] message = intent.getStringArrayExtra("Msg");
        // Without the Msg extra no payee is shown and walletList is never filled.
        if (message == null)
            return;
        // Fixed positions in the Msg array: index 4 is the payee account, 9 the serial number, 6
        // the name and 7 the person type.
        userAccNum = message[4];
        serialNo = message[9];
        String accName = message[6];
        String perType = message[7];
        name.setText(accName);
        personType.setText(perType);
        dialogs.fillRequestResult("GetQRTransferWallet", walletList);

        BitmapUtil.loadBase64Image(pic, DataAccess.getUserPhoto(userAccNum));
        // Requires the cached wallet result to hold at least one entry, since an empty list makes
        // get(0) throw.
        showWallet(0);
    }

    private void submitAmount() {
        amount = moneyInput.getText().toString();
        // An empty amount only shows a toast; any other text goes on to the confirm popup, which
        // is given this activity as its listener.
        if (amount.equals("")) {
            dialogs.showToast(getString(R.string.input_pay_money));
            return;
        }
        hideKeyboard();
        showConfirmPopup(this);
    }

    private void showWallet(int position) {
        // Copies the wallet at this position into cardAccNum and walletNum, which request 1 sends,
        // and shows its card name, wallet name and balance.
        HashMap<String, String> wallet = walletList.get(position);
        cardAccNum = wallet.get("CardAccNum");
        walletNum = wallet.get("WalletNum");
        String cardName = wallet.get("CardName");
        String walletName = wallet.get("WalletName");
        String balance = wallet.get("WalletMoney");
        cardNameView.setText(cardName);
        walletNameView.setText(walletName);
        balanceView.setText(balance);
    }

    @Override
    public void onMessage(String message) {
        // The received message is kept as qrCode and sent with the transfer in request 1.
        qrCode = message;
        dialogs.startRequestThread(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        // WalletChoose is expected to return the chosen index under "position"; a missing extra
        // defaults to -1 and keeps the current wallet.
        int position = data.getIntExtra("position", -1);
        if (position < 0)
            return;
        showWallet(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_transfer_next:
                submitAmount();
                break;
            case R.id.wallet_opt_change:
                dialogs.showProgressDialog();
                dialogs.startRequestThread(this, 2);
            default:
                break;
        }
    }

    @Override
    public void onSelect(int position) {
        // Ignores the position: closes the popup and the progress dialog and shows the helper's
        // last message.
        dismissPopup();
        dialogs.dismissProgressDialog();
        dialogs.showLastMessage();
    }

    @Override
    public boolean shouldAccept(int requestCode) {
        String key, action;
        boolean status = true;
        switch (requestCode) {
            case 1:
                // Request 1 makes two calls in order: GetRandomNumber first, then getRandomNumber
                // supplies its value to the QRTransfer parameters; if the first call fails, false
                // is returned and no transfer is sent.
                key = ServiceRequests.getRandomNumberParams();
                if (!dialogs.sendRequest("GetRandomNumber", key))
                    return false;
                key = ServiceRequests.transferToAccount(DataAccess.getAccNum(),
                        cardAccNum, walletNum, userAccNum, serialNo, qrCode, amount,
                        dialogs.getRandomNumber());
                action = "QRTransfer";
                break;
            case 2:
                key = ServiceRequests.queryEpidStatus(DataAccess.getAccNum(), epId);
                action = "GetQRTransferWallet";
                break;
            default:
                return false;
        }
        // Both codes return the result of sendRequest; unknown codes return false without sending
        // anything.
        status = dialogs.sendRequest(action, key);
        return status;
    }

    @Override
    public void onChange(int requestCode) {
        dialogs.dismissProgressDialog();
        switch (requestCode) {
            case 1:
                dismissPopup();
                // Registered only after a successful transfer, so the next notification from the
                // shared CallbackObservable reaches update and closes this screen.
                CallbackObservable.getInstance().addObserver(this);
                dialogs.openSuccessPage(getString(R.string.transfer_result),
                        getString(R.string.transfer_success));
                break;
            case 2:
                walletList.clear();
                dialogs.fillRequestResult("GetQRTransferWallet", walletList);
                // With zero or one wallet there is nothing to switch to, so only a toast is shown
                // and WalletChoose is not opened.
                if (walletList.size() == 0 || walletList.size() == 1) {
                    dialogs.showToast(getString(R.string.no_wallet_transfer));
                    break;
                }
                Intent intent = new Intent(this, WalletChoose.class);
                intent.putExtra("Type", "GetQRTransferWallet");
                startActivityForResult(intent, 2);
            default:
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification closes the activity, whatever its argument.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared observable; java.util.Observable ignores removing an
        // observer that was never added.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
