/*
 * Turns a menu code into one or more server requests and then into the screen that shows their
 * results. A start method shows the progress dialog and passes this object and the code to
 * AppHelper.startRequestThread. AppHelper then calls shouldAccept to send the requests, and
 * afterwards onChange or onSelect, both of which dismiss the dialog. Between those calls the
 * shared helper keeps the request results. The epID, outWallet and inWallet fields carry values
 * from shouldAccept to onChange and stay set across later calls.
 */
package com.lanmenix.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.Balance;
import com.lanmenix.scp50.BankTransfer;
import com.lanmenix.scp50.PickCard;
import com.lanmenix.scp50.ReportLost;
import com.lanmenix.scp50.VirtualCard;
import com.lanmenix.scp50.WalletTransfer;
import com.lanmenix.scp50.WaterController;
import com.lanmenix.scp50.Web;

import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one server request on a thread started by AppHelper while a progress dialog shows. On success
 * it opens the screen matching the request code; on failure it shows AppHelper's last message.
 */
public class ServiceMenuHandler implements SelectionListener {
    /**
     * Each code appears in both the shouldAccept and onChange switches. The values must stay
     * distinct from CHECK_EVENT and the water codes, because a repeated value would be a duplicate
     * case label.
     */
    public static final int BALANCE_CODE = 1;
    public static final int BANK_CARD_CODE = 2;
    public static final int LOST_CODE = 3;
    public static final int PICK_CARD_CODE = 4;
    public static final int QR_TIME_CODE = 5;
    public static final int TRANSFER_CODE = 6;
    public static final int PAY_URL_CODE = 7;

    /**
     * Private, so outside code has no named constant for it. It fetches a GetH5Url page with Type
     * "2" and opens it in Web.
     */
    private static final int CHECK_EVENT = 8;
    // 烧水（HomeAdapter 按 GetAccInfo.WaterType 传入），打开 WaterController
    private static final int WATER_CODE = 100001, ALT_WATER_CODE = 100002;

    private Activity activity;
    private AppHelper helper;
    /**
     * Set only by startWithEpId. The other entry points reuse whatever value an
     * earlier call left.
     */
    private String epID;
    /**
     * Filled only by checkInWallet and read only by goWalletTransfer. They stay null until a
     * TRANSFER_CODE check succeeds.
     */
    private HashMap<String, String> outWallet, inWallet;

    /**
     * The AppHelper made here stores the results of sendRequest, which onChange later reads back
     * through getResultField, so one instance has to serve both steps.
     */
    public ServiceMenuHandler(Activity activity) {

        this.activity = activity;
        helper = new AppHelper(activity);
    }

    public void checkAndStart(int code) {
        // The dialog is shown before the thread starts; onChange and onSelect both dismiss it.
        helper.showProgressDialog();
        helper.startRequestThread(this, code);
    }

    public void startWithEpId(int code, String epID) {
        // epID is assigned before the thread starts because shouldAccept reads it on that thread.
        this.epID = epID;
        checkAndStart(code);
    }

    @Override
    public boolean shouldAccept(int code) {
        String commandStr;
        boolean result;
        switch (code) {
            case BALANCE_CODE:
                commandStr = ServiceRequests.queryEpidBalance(
                        DataAccess.getAccNum(), epID);
                result = helper.sendRequest("GetWalletMoney", commandStr);
                return result;
            // All three requests are always sent in this order, but only the GetBankTransferWallet
            // result decides the return value; failures of the first and third are ignored.
            case BANK_CARD_CODE:
                commandStr = ServiceRequests.queryEpidRecord(
                        DataAccess.getAccNum(), epID);
                helper.sendRequest("GetBindedBankCard", commandStr);

                commandStr = ServiceRequests.queryCardEpid(
                        DataAccess.getAccNum(), epID);
                result = helper.sendRequest("GetBankTransferWallet", commandStr);

                commandStr = ServiceRequests.queryPayOrigin(epID);
                helper.sendRequest("getPayTypeFromAggregate", commandStr);

                return result;
            case LOST_CODE:
                commandStr = ServiceRequests.queryAccountStatus(
                        DataAccess.getAccNum());
                result = helper.sendRequest("GetAccCardInfo", commandStr);
                return result;
            case PICK_CARD_CODE:
                commandStr = ServiceRequests.queryAccount(
                        DataAccess.getAccNum());
                result = helper.sendRequest("GetCardPickNotice", commandStr);
                return result;
            case QR_TIME_CODE:
                // Unlike the other card queries this uses helper.getCardAccNum() instead of epID,
                // though onChange still passes epID to VirtualCard.
                commandStr = ServiceRequests.queryCardBalance(DataAccess.getAccNum(), helper.getCardAccNum());
                result = helper.sendRequest("GetQRCode", commandStr);
                return result;
            case TRANSFER_CODE:
                commandStr = ServiceRequests.queryEpidDetail(
                        DataAccess.getAccNum(), epID);
                result = helper.sendRequest("GetTransferOutWallet", commandStr);
                // The in-wallet lookup runs only after the out-wallet list loads, and its outcome
                // becomes the overall result.
                if (result) {
                    result = checkInWallet();
                }
                return result;
            case CHECK_EVENT:
                // CHECK_EVENT and PAY_URL_CODE differ only in the Type string ("2" versus "1").
                // Both store their result under "GetH5Url", so onChange reads the response of the
                // last such request.
                commandStr = ServiceRequests.sendTypedRequest("2",
                        urlParams());
                result = helper.sendRequest("GetH5Url", commandStr);
                return result;
            case PAY_URL_CODE:
                commandStr = ServiceRequests.sendTypedRequest("1",
                        urlParams());
                result = helper.sendRequest("GetH5Url", commandStr);
                return result;
            // 烧水页面的地址也从 GetH5Url 取得 (Type "3")
            case WATER_CODE:
            case ALT_WATER_CODE:
                commandStr = ServiceRequests.sendTypedRequest("3", urlParams());
                result = helper.sendRequest("GetH5Url", commandStr);
                return result;
        }
        return false;
    }

    @Override
    public void onChange(int code) {
        helper.dismissProgressDialog();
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
                intent.putExtra(Keys.EP_ID, epID);
                activity.startActivity(intent);
                break;
            case TRANSFER_CODE:
                // This relies on shouldAccept having returned true for TRANSFER_CODE. That happens
                // only after checkInWallet has set both outWallet and inWallet.
                goWalletTransfer();
                break;
            case CHECK_EVENT:
                intent = new Intent(activity, Web.class);
                intent.putExtra(Keys.URL, helper.getResultField("GetH5Url", Keys.URL));
                activity.startActivity(intent);
                break;
            case PAY_URL_CODE:
                intent = new Intent(activity, Web.class);
                intent.putExtra(Keys.URL, helper.getResultField("GetH5Url", Keys.URL));
                activity.startActivity(intent);
                break;
            case WATER_CODE:
            case ALT_WATER_CODE:
                intent = new Intent(activity, WaterController.class);
                // The int code is passed as is, so WaterController receives 100001 or 100002.
                intent.putExtra(Keys.TYPE, code);
                intent.putExtra(Keys.URL, helper.getResultField("GetH5Url", Keys.URL));
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onSelect(int code) {
        helper.dismissProgressDialog();
        helper.showLastMessage();
    }

    /**
     * Same as checkAndStart, and epID is left unchanged.
     */
    public void request(int code) {
        helper.showProgressDialog();
        helper.startRequestThread(this, code);
    }

    /**
     * Walks the out wallets in the order the server returned them and sends GetTransferInWallet
     * with each one's WalletNum, skipping any that fail. The first success ends the search. For
     * example, with three out wallets where the first query fails and the second returns two in
     * wallets, outWallet becomes the second out wallet, inWallet becomes the first of those two,
     * and the result is true. An empty in-wallet list returns false at once without trying the
     * remaining out wallets, and outWallet has already been replaced by then.
     */
    private boolean checkInWallet() {
        ArrayList<HashMap<String, String>> outWalletList = new ArrayList<>();
        helper.fillRequestResult("GetTransferOutWallet", outWalletList);

        for (HashMap<String, String> outWalletTmp : outWalletList) {
            String commandStr = ServiceRequests.queryWallet(
                    DataAccess.getAccNum(), epID, outWalletTmp.get(Keys.WALLET_NUM));
            boolean result = helper.sendRequest("GetTransferInWallet", commandStr);
            if (!result) {
                continue;
            }

            //只用保存第一个钱包
            outWallet = outWalletTmp;
            ArrayList<HashMap<String, String>> inWalletList = new ArrayList<>();
            helper.fillRequestResult("GetTransferInWallet", inWalletList);
            if (inWalletList.isEmpty()) {
                return false;
            }
            inWallet = inWalletList.get(0);
            return result;
        }
        return false;
    }

    // GetH5Url 的 Params：账号的 JSON
    private static String urlParams() {
        return AppHelper.buildJsonParams(new String[]{"AccNum"}, new String[]{DataAccess.getAccNum()});
    }

    /**
     * Copies every entry of both maps into string Bundles, so both maps must be non-null. The
     * extras "outWallet" and "inWallet" carry the wallet rows, and EPID carries epID.
     */
    private void goWalletTransfer() {
        Intent intent = new Intent(activity, WalletTransfer.class);
        intent.putExtra(Keys.EP_ID, epID);
        Bundle outWalletBundle = new Bundle();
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
