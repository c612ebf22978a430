/*
 * Moves money between two of the user's wallets. loadWallets takes the starting out and in wallets
 * from Intent bundles and the option lists from stored responses. Changing the out wallet (chooser
 * 1) triggers request 2, which reloads the in-wallet options, drops the out wallet itself and
 * selects the first remaining one. Picking an in wallet (chooser 2) only redisplays. The Next
 * button checks the amount and the in wallet, then a password dialog leads to request 3, which
 * fetches a random number and then makes the transfer. inWalletNum set to null marks "no in
 * wallet" and blocks Next.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.MoneyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WalletTransfer extends Activity implements View.OnClickListener, OnCommunicationListener, OnPasswordCompleteListener {
    private ServerRequest helper;

    /**
     * The wallets currently shown. showWallets copies their account and wallet numbers into the
     * fields below, which the requests use.
     */
    private HashMap<String, String> inWallet;
    private HashMap<String, String> outWallet;
    /**
     * outWallets and inWallets are the option lists behind the two choosers. inWallets also
     * decides whether the in chooser may open.
     */
    private ArrayList<HashMap<String, String>> outWallets, inWallets;

    private TextView inCardText, inWalletText, inMoneyText;
    private TextView outCardText, outWalletText, outBalanceText;
    private MoneyEditText moneyInput;
    private String inCardAccNum, outCardAccNum;
    private String outWalletNum, inWalletNum;
    private String amount;
    private String verifyCode;

    /**
     * Finishes the screen when no out wallet was passed. Both bundles are copied key by key into
     * maps before showWallets reads them.
     */
    private void loadWallets() {
        Intent intent = getIntent();
        Bundle outWalletBundle = intent.getBundleExtra("outWallet");
        Bundle inWalletBundle = intent.getBundleExtra("inWallet");
        if (outWalletBundle == null) {
            finish();
            return;
        }
        inWallet = new HashMap<>();
        outWallet = new HashMap<>();

        Set<String> keys = inWalletBundle.keySet();
        for (String key : keys) {
            inWallet.put(key, inWalletBundle.getString(key));
        }

        keys = outWalletBundle.keySet();
        for (String key : keys) {
            outWallet.put(key, outWalletBundle.getString(key));
        }

        outWallets = new ArrayList<>();
        inWallets = new ArrayList<>();
        helper.fillList("GetInWalletNew", inWallets);
        helper.fillList("GetTransferOutWallet", outWallets);
        showWallets();
    }

    /**
     * Must run after any change to inWallet or outWallet. The requests read the number fields, not
     * the maps.
     */
    private void showWallets() {
        inCardText.setText(inWallet.get("CardName"));
        inWalletText.setText(inWallet.get("WalletName"));
        outCardText.setText(outWallet.get("CardName"));
        outWalletText.setText(outWallet.get("WalletName"));
        inMoneyText.setText(inWallet.get("WalletMoney"));
        outBalanceText.setText(outWallet.get("WalletMoney"));
        inCardAccNum = inWallet.get("CardAccNum");
        inWalletNum = inWallet.get("WalletNum");
        outCardAccNum = outWallet.get("CardAccNum");
        outWalletNum = outWallet.get("WalletNum");
    }

    /**
     * Removes only the first in-wallet whose CardAccNum and WalletNum both match the out wallet.
     * The match is saved and removed after the loop, because removing from the list during
     * iteration would throw ConcurrentModificationException.
     */
    private void dropSelectedInWallet() {
        //剔除与出账钱包相同的入账钱包选项
        String outCardAccNum = outWallet.get("CardAccNum");
        String outWalletNum = outWallet.get("WalletNum");
        //这个地方不能遍历删除，会出现bug
        Iterator<HashMap<String, String>> innerIterator = inWallets.iterator();
        HashMap<String, String> deleteHashMap = null;
        while (innerIterator.hasNext()) {
            HashMap<String, String> hashMap = innerIterator.next();
            if (outCardAccNum.equals(hashMap.get("CardAccNum")) &&
                    outWalletNum.equals(hashMap.get("WalletNum"))) {
                deleteHashMap = hashMap;
                break;
            }
        }
        if (deleteHashMap != null) {
            inWallets.remove(deleteHashMap);
        }
    }

    @Override
    public void onPasswordComplete(String verifyCode) {
        this.verifyCode = verifyCode;
        helper.runRequest(this, 3);//调用接口转账
    }

    @Override
    public void onSucceed(int requestCode) {
        helper.dismissProgress();
        helper.closeDialog();
        switch (requestCode) {
            case 2://更换出账钱包
                // The list is reloaded for the new out wallet, and the out wallet is then dropped
                // so money cannot go to the same wallet.
                inWallets.clear();
                helper.fillList("GetInWalletNew", inWallets);
                //剔除自身出账钱包
                dropSelectedInWallet();
                if (inWallets.size() == 0) {
                    helper.showMessage(getString(R.string.no_in_wallet));
                    // With no target left, inWalletNum is cleared so Next asks for an in wallet
                    // instead of transferring.
                    inWalletNum = null;
                    inWalletText.setText("");
                    inMoneyText.setText("");
                } else {
                    //选择入账钱包里第一个选项
                    inWallet = inWallets.get(0);
                    showWallets();
                }
                break;
            case 3://转账结果
                helper.showResultDialog(getString(R.string.transfer_result), getString(R.string.transfer_success));
                // The screen closes right after the result dialog is shown.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode) {
        helper.dismissProgress();
        helper.closeDialog();
        if (requestCode == 2) {
            helper.showMessage(getString(R.string.no_in_wallet));
            // A failed reload leaves no valid in-wallet options, so the list and selection are
            // cleared the same way as an empty reply.
            inWallets.clear();

            inWalletNum = null;
            inWalletText.setText("");
            inMoneyText.setText("");
        } else {
            helper.showError();
        }
    }

    @Override
    public boolean onCommunication(int requestCode) {
        String function;
        String postParams;
        switch (requestCode) {
            case 2: //更换钱包成功
                postParams = RequestBuilder.getInWalletNew(helper.getUserCode(), outCardAccNum, outWalletNum);
                function = "GetInWalletNew";
                break;
            case 3://转账
                // The transfer takes two calls in order: the random number first, then
                // CardTransfer built from it. A failed first call reports failure without
                // attempting the transfer.
                postParams = RequestBuilder.getRandomNumber();

                boolean result = helper.request("GetRandomNumber", postParams);//调用接口获取随机数

                if (result) {
                    String imei = helper.getRandomNumber();
                    postParams = RequestBuilder.cardTransfer(helper.getUserCode(), outCardAccNum, outWalletNum,
                            helper.getUserCode(), inCardAccNum, inWalletNum, amount, verifyCode, "imei", "code", imei);
                    function = "CardTransfer";
                } else
                    return false;
                break;
            default:
                return false;
        }
        return helper.request(function, postParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser changes nothing.
        if (resultCode != Activity.RESULT_OK) return;

        int location = data.getIntExtra("position", 0);
        if (requestCode == 1) {
            // Shows the new out wallet with the old in wallet until request 2 returns and replaces
            // the in wallet.
            outWallet = outWallets.get(location);
            showWallets();
            helper.showProgress();
            helper.runRequest(this, 2);
        } else if (requestCode == 2) {
            // The chooser lists the unfiltered response, so its position indexes that list.
            ArrayList<HashMap<String, String>> listedInWallets = new ArrayList<>();
            helper.fillList("GetInWalletNew", listedInWallets);
            inWallet = listedInWallets.get(location);
            showWallets();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.wallet_transfer_in://请选择入账钱包
                // Blocks the chooser when request 2 left no in-wallet options.
                if (inWallets.size() == 0) {
                    helper.showMessage(getString(R.string.no_in_wallet));
                } else {
                    intent = new Intent(this, WalletChoose.class);
                    intent.putExtra("Type", "GetInWalletNew");
                    startActivityForResult(intent, 2);
                }
                break;
            case R.id.wallet_transfer_next:
                amount = moneyInput.getText().toString();
                // Only an empty amount is rejected here; the string goes to the request as typed.
                if (amount.equals("")) {
                    helper.showMessage(getString(R.string.please_input_transfer_money));
                    break;
                }
                if (inWalletNum == null) {
                    helper.showMessage(getString(R.string.please_choose_in_wallet));
                } else {
                    helper.hideKeyboard();
                    helper.showPasswordDialog(this);
                }
                break;
            case R.id.wallet_opt_change://请选择出账钱包
                intent = new Intent(this, WalletChoose.class);
                intent.putExtra("Type", "GetTransferOutWallet");
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transfer);
        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.transfer));
        LinearLayout inWalletLayout = (LinearLayout) findViewById(R.id.wallet_transfer_in);
        Button nextButton = (Button) findViewById(R.id.wallet_transfer_next);
        TextView changeText = (TextView) findViewById(R.id.wallet_opt_change);
        //控件先全部绑定，保证loadWallets的时候不至于控件为空
        inCardText = (TextView) findViewById(R.id.wallet_transfer_in_card);
        inWalletText = (TextView) findViewById(R.id.wallet_transfer_in_wallet);
        inMoneyText = (TextView) findViewById(R.id.wallet_transfer_in_money);

        outCardText = (TextView) findViewById(R.id.wallet_opt_card);
        outWalletText = (TextView) findViewById(R.id.wallet_opt_wallet);
        outBalanceText = (TextView) findViewById(R.id.wallet_opt_balance);
        moneyInput = (MoneyEditText) findViewById(R.id.wallet_opt_money);

        inWalletLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // loadWallets runs last because it fills the text views bound above.
        changeText.setOnClickListener(this);
        loadWallets();
    }
}
