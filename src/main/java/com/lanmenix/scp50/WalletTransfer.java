/*
 * Moves money from a chosen out wallet to a chosen in wallet. initData copies the starting wallets
 * from intent bundles and fills both candidate lists from stored request results. refreshViews
 * copies the selected wallet maps into the views and into the account and wallet number fields
 * that requests read. The tag given to helper.startRequestThread is the same index that
 * shouldAccept, onChange and onSelect switch on. Tag 2 reloads in wallets after the out wallet
 * changes, and tag 3 submits the transfer. Fingerprint (onSucceeded) and password entry
 * (onMessage) both set password before tag 3 starts.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import auth.AuthResultListener;
import app.pay.MessageListener;
import app.pay.SelectionListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletTransfer extends BaseActivity implements View.OnClickListener, AuthResultListener, SelectionListener, MessageListener {
    // 主界面
    private TextView inCardView;
    private TextView inWalletView;
    private TextView inMoneyView;

    private TextView outCardView;
    private TextView outWalletView;
    private TextView outMoneyView;

    private MoneyEditText moneyInput;

    private AppHelper helper;
    private ArrayList<HashMap<String, String>> outWallets;
    private ArrayList<HashMap<String, String>> inWallets;

    /**
     * Currently selected wallet rows, keyed by CardName, WalletName, WalletMoney, CardAccNum and
     * WalletNum. refreshViews reads only these two maps.
     */
    private HashMap<String, String> inWallet;
    private HashMap<String, String> outWallet;

    /**
     * The four number fields below are set only by refreshViews and read by shouldAccept. Any
     * change to inWallet or outWallet must be followed by refreshViews, or the request uses stale
     * numbers.
     */
    private String outAccNum;
    private String inAccNum;
    private String outWalletNum;
    private String inWalletNum;
    private String transferAmount;
    /**
     * Read once from the intent and sent with both the wallet query and the transfer.
     */
    private String epid;
    /**
     * Set by onSucceeded or onMessage just before tag 3 is started.
     */
    private String password;

    /**
     * The out bundle is required. The in bundle is optional: without it inWallet stays empty, so
     * inWalletNum is null and the next button refuses to continue. Bundle.getString yields null
     * for any non-string value.
     */
    private void initData() {
        Intent intent = getIntent();
        epid = intent.getStringExtra("EPID");
        Bundle out = intent.getBundleExtra("outWallet");
        Bundle in = intent.getBundleExtra("inWallet");

        // Returning here skips refreshViews, so the screen closes without filling any view.
        if (out == null) {
            finish();
            return;
        }

        inWallet = new HashMap<>();
        outWallet = new HashMap<>();

        if (in != null) {
            for (String key: in.keySet()) {
                inWallet.put(key, in.getString(key));
            }
        }

        for (String key: out.keySet()) {
            outWallet.put(key, out.getString(key));
        }

        outWallets = new ArrayList<>();
        inWallets = new ArrayList<>();

        helper.fillRequestResult("GetTransferInWallet", inWallets);
        helper.fillRequestResult("GetTransferOutWallet", outWallets);
        // Uses the views, so initData must run after the findViewById calls in onCreate.
        refreshViews();
    }

    /**
     * Drops the in-list entry whose WalletNum equals the out wallet's, so the source wallet is not
     * offered as the destination. Only the first match is removed. A null out WalletNum leaves the
     * list unchanged.
     */
    private void removeCurrentInWallet() {
        String walletNum = outWallet.get("WalletNum");
        if (walletNum == null) {
            return;
        }

        HashMap<String, String> map = null;
        for (HashMap<String, String> wallet: inWallets) {
            if (walletNum.equals(wallet.get("WalletNum"))) {
                map = wallet;
                break;
            }
        }

        if (map != null) {
            inWallets.remove(map);
        }
    }

    /**
     * A missing key yields null fields. A null inWalletNum is what onClick checks before it allows
     * a transfer.
     */
    private void refreshViews() {
        inCardView.setText(inWallet.get("CardName"));
        inWalletView.setText(inWallet.get("WalletName"));

        outCardView.setText(outWallet.get("CardName"));
        outWalletView.setText(outWallet.get("WalletName"));

        inMoneyView.setText(inWallet.get("WalletMoney"));
        outMoneyView.setText(outWallet.get("WalletMoney"));

        outAccNum = outWallet.get("CardAccNum");
        inAccNum = inWallet.get("CardAccNum");
        inWalletNum = inWallet.get("WalletNum");
        outWalletNum = outWallet.get("WalletNum");
    }

    @Override
    public void onSucceeded() {
        // Fingerprint passed, so the stored password is used instead of one the user types.
        password = DataAccess.getPassword();
        helper.startRequestThread(this, 3);
    }

    @Override
    public void onAttemptFailed() {/*do nothing*/}

    @Override
    public void onSelect(int index) {
        helper.dismissProgressDialog();
        dismissPopup();

        // tag == 2，就说明发生了没有可入账账户的错误
        if (index == 2) {
            // After a failed tag 2 the lists and views are cleared and inWalletNum is nulled, so
            // the next button is blocked until a new out wallet loads in wallets again.
            helper.showToast(getString(R.string.no_in_wallet));
            inWallets.clear();
            inWalletNum = null;
            inWalletView.setText("");
            inMoneyView.setText("");
            inCardView.setText("");
        } else {
            helper.showLastMessage();
        }
    }

    @Override
    public void onChange(int index) {
        helper.dismissProgressDialog();
        dismissPopup();

        switch (index) {
            case 2: // 出账账户发生改变
                inWallets.clear();
                helper.fillRequestResult("GetTransferInWallet", inWallets);
                removeCurrentInWallet();
                if (inWallets.size() == 0) {
                    helper.showToast(getString(R.string.no_in_wallet));
                    inWallet = new HashMap<>();
                    refreshViews();
                } else {
                    inWallet = inWallets.get(0);
                    refreshViews();
                }
                break;

            case 3: // 确认提交，转账成功
                // Case 3 leaves the transfer flow: a success page opens and this screen finishes.
                helper.openSuccessPage(
                        getString(R.string.transfer_result),
                        getString(R.string.transfer_success)
                );
                finish();
        }
    }

    @Override
    public boolean shouldAccept(int index) {
        boolean cmdOK = false;
        String cmd;
        AppHelper requestHelper;
        String command;
        switch (index) {
            case 2: // 出账账户发生改变
                cmd = ServiceRequests.queryWallet(
                        DataAccess.getAccNum(),
                        epid,
                        outWalletNum);
                requestHelper = helper;
                command = "GetTransferInWallet";
                break;

            case 3: // 确认提交
                // Tag 3 sends two requests in order: the random-number request first, then the
                // transfer. The transfer uses the value helper.getRandomNumber() returns, not the
                // locally generated string. If the first request fails, the transfer is never
                // sent.
                String randomNumber = ServiceRequests.generateRandomNumber();
                cmdOK = helper.sendRequest("GetRandomNumber", randomNumber);
                if (!cmdOK) {
                    return cmdOK;
                }

                randomNumber = helper.getRandomNumber();
                cmd = ServiceRequests.transferBetweenCards(
                        DataAccess.getAccNum(),
                        epid,
                        outAccNum, inAccNum,
                        outWalletNum, inWalletNum,
                        transferAmount,
                        password,
                        randomNumber
                );
                requestHelper = helper;
                command = "WalletTransfer";
                break;

            default:
                return false;
        }

        return requestHelper.sendRequest(command, cmd);
    }

    @Override
    public void onError() {
        // Falls back to the password popup.
        showConfirmPopup(this);
    }

    // 密码输入
    @Override
    public void onMessage(String msg) {
        // Password typed in the confirm popup. It goes straight into the transfer request with tag
        // 3.
        password = msg;
        helper.startRequestThread(this, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        int position = data.getIntExtra("position", 0);
        switch (requestCode) {
            // requestCode 1 means the out wallet changed. Its in wallets must be reloaded by tag
            // 2, and onChange or onSelect later dismisses the progress dialog shown here.
            case 1: // 更换出账钱包
                // position indexes the list this activity filled, so the chooser must list the
                // same result in the same order.
                outWallet = outWallets.get(position);
                refreshViews();
                helper.showProgressDialog();
                helper.startRequestThread(this, 2);
                break;

            case 2: // 更换入账钱包
                inWallet = inWallets.get(position);
                refreshViews();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.wallet_opt_change:
                // With zero or one out wallet there is nothing else to choose, so no chooser
                // opens.
                if (outWallets.size() == 0 || outWallets.size() == 1) {
                    helper.showToast(getString(R.string.no_out_wallet));
                } else {
                    intent = new Intent(this, WalletChoose.class);
                    intent.putExtra("Type", "GetTransferOutWallet");
                    startActivityForResult(intent, 1);
                }
                break;

            case R.id.wallet_transfer_in:
                if (inWallets.size() == 0 || inWallets.size() == 1) {
                    helper.showToast(getString(R.string.no_in_wallet));
                } else {
                    intent = new Intent(this, WalletChoose.class);
                    intent.putExtra("Type", "GetTransferInWallet");
                    startActivityForResult(intent, 2);
                }
                break;

            case R.id.wallet_transfer_next:
                transferAmount = moneyInput.getText().toString();
                // Only an empty amount is rejected here. A missing in wallet is caught next
                // through inWalletNum.
                if (transferAmount.equals("")) {
                    helper.showToast(getString(R.string.please_input_transfer_money));
                } else if (inWalletNum == null) {
                    helper.showToast(getString(R.string.please_choose_in_wallet));
                } else {
                    // 隐藏输入法
                    hideKeyboard();
                    // 当启用了指纹识别且有指纹可识别，一定要先进行指纹识别，而不是弹出密码框让用户输入密码
                    if (DataAccess.isUseFingerPrintPay()
                            && helper.getDeviceStatus() == 1) {
                        startFingerprintAuth(this);
                    } else {
                        showConfirmPopup(this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transfer);

        helper = new AppHelper(this);
        setTitleText(getString(R.string.transfer));

        LinearLayout inItem = (LinearLayout) findViewById(R.id.wallet_transfer_in);
        Button nextButton = (Button) findViewById(R.id.wallet_transfer_next);
        TextView changeOut = (TextView) findViewById(R.id.wallet_opt_change);

        inWalletView = (TextView) findViewById(R.id.wallet_transfer_in_wallet);
        inMoneyView = (TextView) findViewById(R.id.wallet_transfer_in_money);
        inCardView = (TextView) findViewById(R.id.wallet_transfer_in_card);

        outWalletView = (TextView) findViewById(R.id.wallet_opt_wallet);
        outCardView = (TextView) findViewById(R.id.wallet_opt_card);
        outMoneyView = (TextView) findViewById(R.id.wallet_opt_balance);

        moneyInput = (MoneyEditText) findViewById(R.id.wallet_opt_money);

        inItem.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        changeOut.setOnClickListener(this);
        // Runs last because refreshViews inside it needs the views found above.
        initData();
    }
}
