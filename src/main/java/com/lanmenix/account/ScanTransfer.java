/*
 * Transfers money to the person behind a scanned code from one of the user's wallets. onCreate
 * shows account fields from the cached GetAccInfo reply, saves that reply and GetAccPhoto through
 * AccountStorage, loads the photo and selects the first wallet from the cached GetQRTransferWallet
 * list. Request 1 fetches a random number and then sends QRTransfer. Request 2 reloads the wallet
 * list and opens WalletChoose, whose chosen position comes back to onActivityResult. A successful
 * transfer registers with CallbackObservable and shows a result dialog, so a later notification
 * finishes the screen.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.storage.AccountStorage;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.CircleImage;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ScanTransfer
        extends Activity
        implements View.OnClickListener, OnCommunicationListener, OnPasswordCompleteListener, Observer {
    private String qrCode;
    private MoneyEditText amountInput;
    private String amount;
    private ServerRequest requester;
    /**
     * Wallet maps read by selectWallet; filled in onCreate and refilled after request 2, so
     * positions returned from WalletChoose index this list.
     */
    private ArrayList<HashMap<String, String>> wallets;
    /**
     * From the "Msg" extra; index 1 gives the request id used after the password step, and indexes
     * 4 and 9 go into the transfer packet.
     */
    private String[] extras;
    private TextView cardNameView;
    private TextView walletNameView;
    private TextView balanceView;
    private String walletNum;
    private String cardAccNum;


    /**
     * Only an empty amount is rejected here; any other amount goes straight to the password
     * dialog.
     */
    private void submit() {
        amount = amountInput.getText().toString();
        if (amount.equals("")) {
            requester.showToast(getString(R.string.input_pay_money));
            return;
        }

        requester.prepareAuthDialog();
        requester.showAuthDialog(this);
    }


    /**
     * Stores the card and wallet numbers that the QRTransfer packet sends and shows card, wallet
     * and balance; position must lie within wallets.
     */
    private void selectWallet(int position) {
        HashMap<String, String> wallet = wallets.get(position);
        cardAccNum = wallet.get("CardAccNum");
        walletNum = wallet.get("WalletNum");
        cardNameView.setText(wallet.get("CardName"));
        walletNameView.setText(wallet.get("WalletName"));
        balanceView.setText(wallet.get("WalletMoney"));
    }

    @Override
    public void onPasswordComplete(String result) {
        qrCode = result;
        // The id comes from extras[1]: "1" sends the transfer, "2" reloads the wallet list, and
        // any other number fails in onCommunication's default branch.
        requester.startRequest(this, Integer.parseInt(extras[1]));
    }

    @Override
    public void onSucceed(int id) {
        requester.dismissProgress();
        switch (id) {
            case 1:
                requester.dismissAuthDialog();
                // Registering before the dialog lets a later CallbackObservable notification close
                // this screen through update.
                CallbackObservable.getInstance().addObserver(this);
                requester.showResultDialog(
                        getString(R.string.transfer_result),
                        getString(R.string.transfer_success));
                break;
            case 2:
                // Cleared before refilling so no old wallets remain; an empty reply shows a toast
                // and opens no chooser.
                wallets.clear();
                requester.getList("GetQRTransferWallet", wallets);
                if (wallets.size() == 0) {
                    requester.showToast(getString(R.string.no_wallet_transfer));
                    return;
                }
                Intent intent = new Intent(this, WalletChoose.class);
                intent.putExtra("Type", "GetQRTransferWallet");
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    public void onFailed(int id) {
        requester.dismissProgress();
        requester.dismissAuthDialog();
        requester.resetAuth();
    }

    @Override
    public boolean onCommunication(int id) {
        String packet;
        boolean result;

        switch (id) {
            case 1:
                packet = RequestBuilder.randomNumberPacket();
                result = requester.request("GetRandomNumber", packet);
                // Without a random number the transfer packet is not sent and request 1 fails.
                if (!result)
                    return false;

                packet = RequestBuilder.qrTransferPacket(
                        requester.getAccNum(),
                        cardAccNum,
                        walletNum,
                        extras[4],
                        extras[9],
                        qrCode,
                        amount,
                        requester.getRandomNumber());
                result = requester.request("QRTransfer", packet);
                break;
            case 2:
                packet = RequestBuilder.qrTransferWalletPacket(requester.getAccNum());
                result = requester.request("GetQRTransferWallet", packet);
                break;

            default:
                result = false;

        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        int position = data.getIntExtra("position", -1);
        // A negative or missing position keeps the current wallet.
        if (position < 0)
            return;

        selectWallet(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_transfer_next:
                submit();
                break;

            case R.id.wallet_opt_change:
                // The wallet list is fetched again before each choice; the progress closes in
                // onSucceed or onFailed.
                requester.showProgress();
                requester.startRequest(this, 2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_transfer);
        requester = new ServerRequest(this);
        requester.setTitleText(getString(R.string.transfer));

        TextView accView = (TextView) findViewById(R.id.scan_transfer_acc);
        CircleImage picView = (CircleImage) findViewById(R.id.scan_transfer_pic);
        TextView depView = (TextView) findViewById(R.id.scan_transfer_dep);
        TextView perView = (TextView) findViewById(R.id.scan_transfer_per);
        amountInput = (MoneyEditText) findViewById(R.id.wallet_opt_money);
        Button nextButton = (Button) findViewById(R.id.scan_transfer_next);

        //钱包选择转账块
        TextView optButton = (TextView) findViewById(R.id.wallet_opt_change);
        optButton.setOnClickListener(this);
        cardNameView = (TextView) findViewById(R.id.wallet_opt_card);
        walletNameView = (TextView) findViewById(R.id.wallet_opt_wallet);
        balanceView = (TextView) findViewById(R.id.wallet_opt_balance);

        //显示账户信息
        accView.setText(requester.getField("GetAccInfo", "AccName"));
        depView.setText(requester.getField("GetAccInfo", "AccDepName"));
        perView.setText(requester.getField("GetAccInfo", "PersonID"));

        nextButton.setOnClickListener(this);
        wallets = new ArrayList<HashMap<String, String>>();

        extras = getIntent().getStringArrayExtra("Msg");

        //存储并显示账户照片
        requester.getList("GetQRTransferWallet", wallets);
        new AccountStorage(this, "GetAccInfo").save(requester.getResponse("GetAccInfo"));
        new AccountStorage(this, "GetAccPhoto").save(requester.getResponse("GetAccPhoto"));
        requester.loadPhoto(picView);

        //显示第一个钱包
        if (wallets.size() > 0)
            selectWallet(0);
    }

    @Override
    public void update(Observable o, Object arg) {
        finish();
    }
}
