package com.lanmenix.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.scp50.Balance;
import com.lanmenix.scp50.BankTransfer;
import com.lanmenix.scp50.PickCard;
import com.lanmenix.scp50.ReportLost;
import com.lanmenix.scp50.VirtualCard;
import com.lanmenix.scp50.WalletTransfer;
import com.lanmenix.scp50.Web;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one server request on a thread started by Utility while a progress dialog shows. On success
 * it opens the screen matching the request code; on failure it shows Utility's error message.
 */
public class MainOperation implements OnCommunicationListener {
    public static final int BALANCE_CODE = 1;
    public static final int BANK_CARD_CODE = 2;
    public static final int LOST_CODE = 3;
    public static final int PICK_CARD_CODE = 4;
    public static final int QR_TIME_CODE = 5;
    public static final int TRANSFER_CODE = 6;
    public static final int PAY_URL_CODE = 7;

    /**
     * Shares the switch with the public codes, so its value must stay distinct from them.
     */
    private static final int CHECK_EVENT = 8;

    private Activity activity;
    private Utility utility;
    /**
     * Set only by the two-argument beginOperation. The other entry points reuse whatever value an
     * earlier call left.
     */
    private String epID;
    private HashMap<String, String> outWallet, inWallet;

    public MainOperation(Activity activity) {

        this.activity = activity;
        utility = new Utility(activity);
    }

    public void beginOperation(int code) {
        utility.showProgressDialog();
        utility.startThread(this, code);
    }

    public void beginOperation(int code, String epID) {
        this.epID = epID;
        beginOperation(code);
    }

    /**
     * Returns whether the request counted as successful. Unknown codes return false.
     */
    @Override
    public boolean onCommunication(int code) {
        String commandStr;
        boolean result;
        switch (code) {
            case BALANCE_CODE:
                commandStr = Command.getWalletMoneyCommand(
                        DataAccess.getAccNum(), epID);
                result = utility.request("GetWalletMoney", commandStr);
                return result;
            // Only the GetBankTransferWallet result decides success. The results of the bound-card
            // and pay-type requests are ignored.
            case BANK_CARD_CODE:
                commandStr = Command.getBindedBankCardCommand(
                        DataAccess.getAccNum(), epID);
                utility.request("GetBindedBankCard", commandStr);

                commandStr = Command.getBankTransferWalletCommand(
                        DataAccess.getAccNum(), epID);
                result = utility.request("GetBankTransferWallet", commandStr);

                commandStr = Command.getOtherPayTypesCommand(
                        DataAccess.getAccNum());
                utility.request("getPayTypeFromAggregate", commandStr);

                return result;
            case LOST_CODE:
                commandStr = Command.getAccCardInfoCommand(
                        DataAccess.getAccNum());
                result = utility.request("GetAccCardInfo", commandStr);
                return result;
            case PICK_CARD_CODE:
                commandStr = Command.getCardPickNoticeCommand(
                        DataAccess.getAccNum());
                result = utility.request("GetCardPickNotice", commandStr);
                return result;
            case QR_TIME_CODE:
                commandStr = Command.getQRCodeCommand(DataAccess.getAccNum(), utility.getCardAccNum());
                result = utility.request("GetQRCode", commandStr);
                return result;
            case TRANSFER_CODE:
                commandStr = Command.getTransferOutWalletCommand(
                        DataAccess.getAccNum(), epID);
                result = utility.request("GetTransferOutWallet", commandStr);
                // The in-wallet lookup runs only after the out-wallet list was fetched.
                if (result) {
                    result = checkInWallet();
                }
                return result;
            case CHECK_EVENT:
                // Both H5 codes read the URL back from the "GetH5Url" reply. They differ only in
                // the first argument: "2" here and "1" for PAY_URL_CODE.
                commandStr = Command.getH5UrlCommand("2",
                        Utility.getUrlParams());
                result = utility.request("GetH5Url", commandStr);
                return result;
            case PAY_URL_CODE:
                commandStr = Command.getH5UrlCommand("1",
                        Utility.getUrlParams());
                result = utility.request("GetH5Url", commandStr);
                return result;
        }
        return false;
    }

    @Override
    public void onSucceed(int code) {
        utility.dismissProgressDialog();
        Intent intent;
        switch (code) {
            case BALANCE_CODE:
                intent = new Intent(activity, Balance.class);
                activity.startActivity(intent);
                break;
            case BANK_CARD_CODE:
                intent = new Intent(activity, BankTransfer.class);
                intent.putExtra(Keys.EP_ID, epID);
                activity.startActivity(intent);
                break;
            case LOST_CODE:
                intent = new Intent(activity, ReportLost.class);
                activity.startActivity(intent);
                break;
            case PICK_CARD_CODE:
                intent = new Intent(activity, PickCard.class);
                activity.startActivity(intent);
                break;
            case QR_TIME_CODE:
                intent = new Intent(activity, VirtualCard.class);
                activity.startActivity(intent);
                break;
            // goWalletTransfer relies on outWallet and inWallet, which checkInWallet sets during
            // this same request.
            case TRANSFER_CODE:
                goWalletTransfer();
                break;
            case CHECK_EVENT:
                intent = new Intent(activity, Web.class);
                intent.putExtra(Keys.URL, utility.getBasicField("GetH5Url", Keys.URL));
                activity.startActivity(intent);
                break;
            case PAY_URL_CODE:
                intent = new Intent(activity, Web.class);
                intent.putExtra(Keys.URL, utility.getBasicField("GetH5Url", Keys.URL));
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onFailed(int code) {
        utility.dismissProgressDialog();
        utility.showErrorMsg();
    }

    /**
     * Same as the one-argument beginOperation, and epID is left unchanged.
     */
    public void request(int code) {
        utility.showProgressDialog();
        utility.startThread(this, code);
    }

    /**
     * Tries the out wallets in reply order and stops at the first one whose GetTransferInWallet
     * request succeeds. It keeps that out wallet and the first entry of its in-wallet list.
     * Returns false when the list is empty or every request fails.
     */
    private boolean checkInWallet() {
        ArrayList<HashMap<String, String>> outWalletList = new ArrayList<>();
        utility.getMultiterm("GetTransferOutWallet", outWalletList);

        for (HashMap<String, String> outWalletTmp : outWalletList) {
            String commandStr = Command.getTransferInWalletCommand(
                    DataAccess.getAccNum(), epID, outWalletTmp.get(Keys.WALLET_NUM));
            boolean result = utility.request("GetTransferInWallet", commandStr);
            // A failed in-wallet query moves on to the next out wallet.
            if (!result) {
                continue;
            }

            //只用保存第一个钱包
            outWallet = outWalletTmp;
            ArrayList<HashMap<String, String>> inWalletList = new ArrayList<>();
            utility.getMultiterm("GetTransferInWallet", inWalletList);
            inWallet = inWalletList.get(0);
            return result;
        }
        return false;
    }

    private void goWalletTransfer() {
        Intent intent = new Intent(activity, WalletTransfer.class);
        intent.putExtra(Keys.EP_ID, epID);
        Bundle outWalletBundle = new Bundle();
        // Each map is copied key by key into a Bundle of strings, passed under the extras
        // "outWallet" and "inWallet".
        for (String key : outWallet.keySet()) {
            String value = outWallet.get(key);
            outWalletBundle.putString(key, value);
        }
        intent.putExtra("outWallet", outWalletBundle);

        Bundle inWalletBundle = new Bundle();
        for (String key : inWallet.keySet()) {
            String value = inWallet.get(key);
            inWalletBundle.putString(key, value);
        }
        intent.putExtra("inWallet", inWalletBundle);
        activity.startActivity(intent);
    }
}
