/*
 * Lists pending fee bills for one item and pays any checked subset in a single request. Row check
 * changes reach this page as "singleCheckAction" broadcasts, handled by CheckReceiver. toggleItem
 * keeps a BigDecimal running total and a position-keyed map of bill numbers. Submit joins the bill
 * numbers, opens a wallet popup, and a wallet pick asks for a password. That chains step 3 (random
 * number) into step 2 (PayFeeList). After a successful payment the page subscribes to
 * CallbackObservable, and update() clears the selection and reloads the list. Tapping a bill row
 * opens ListPayment with all of that row's fields as extras.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmenix.adapter.CheckableListAdapter;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.popwindow.WalletPopup;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ListPayTotal extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener,OnCommunicationListener,OnPasswordCompleteListener,Observer{

    private LoadableListView listView;

    private CheckBox selectAllView;
    private TextView moneyView;
    private Button submitView;

    private TextView promtView;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private CheckReceiver receiver;
    private CheckableListAdapter listAdapter;

    private ArrayList<HashMap<String, String>> listData;
    private ArrayList<HashMap<String, String>> walletList;

    /**
     * Maps a row position to that row's ListNum followed by a comma, for each checked row. Its
     * size decides whether submit is enabled. SparseArray keeps keys sorted, so the joined string
     * follows row order.
     */
    private SparseArray<String> listNumArray;

    private ActivityHelper helper;

    private WalletPopup walletPopup;

    /**
     * The comma-joined bill numbers, built only when submit is tapped.
     */
    private String listNums;
    private String randomNum;
    private String powerStr;
    private String itemNum;

    /**
     * The wallet picked from the popup, read by the step 2 request.
     */
    private String walletNum;
    private String cardAccNum;

    /**
     * The sum of ItemMoney over the checked rows, kept in BigDecimal so decimal amounts add
     * exactly.
     */
    private BigDecimal total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_pay_total);

        helper=new ActivityHelper(this);
        helper.setTitle(getResources().getString(R.string.list_payment));

        listView=(LoadableListView)findViewById(R.id.list_pay_total_list);
        selectAllView=(CheckBox)findViewById(R.id.list_pay_total_select_all);
        moneyView=(TextView)findViewById(R.id.list_pay_total_money);
        submitView=(Button)findViewById(R.id.list_pay_total_submit);
        promtView=(TextView)findViewById(R.id.list_pay_total_promt);

        listNumArray=new SparseArray<String>();

        listData=new ArrayList<HashMap<String, String>>();
        walletList=new ArrayList<HashMap<String, String>>();

        listAdapter=new CheckableListAdapter(this, listData, R.layout.list_pay_total_item, new String[]{
                "ItemName","CreateTime","ItemMoney","BusinessName"},
                new int[]{R.id.list_pay_total_item_name,R.id.list_pay_total_item_time,
                        R.id.list_pay_total_item_money,R.id.list_pay_total_item_merchant},
                R.id.list_pay_total_item_checkbox);

        receiver=new CheckReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("singleCheckAction");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, intentFilter);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        selectAllView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        total=new BigDecimal("0");

        itemNum=getIntent().getStringExtra("ItemNum");
    }

    private void reloadListData() {
        listData.clear();
        // Refills the rows from the stored GetPendingFeeList response. Check marks are cleared
        // because positions now refer to the new rows.
        helper.getList("GetPendingFeeList", listData);
        listAdapter.clearChecks();
        listAdapter.notifyDataSetChanged();
        listView.loadFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests the pending bills (step 1) and the wallet list (step 4). Submit
        // later reads that stored wallet list.
        helper.runTask(this,1);
        helper.runTask(this,4);
    }

    private void setAllSelected(boolean checked){
        listNumArray.clear();
        // Subtracting the total's own negation leaves zero, so the sum restarts before any rows
        // are re-added.
        total=total.add(total.negate());
        moneyView.setText("0");
        ActivityHelper.log("money = "+total.toEngineeringString());
        if (checked){
            // Select-all re-adds every row. For example, rows of 10.50 and 5 give a total of
            // 15.50, shown as "￥15.50".
            for (int i = 0; i < listData.size(); i++)
                toggleItem(true, i);
        }else
            submitView.setEnabled(false);
    }

    private void toggleItem(boolean isChecked,int position){
        HashMap<String, String> item=listData.get(position);
        // Parses ItemMoney as a decimal string. A value such as "12.30" keeps its scale in the
        // total.
        BigDecimal money=new BigDecimal(item.get("ItemMoney"));
        if (isChecked) {
            total=total.add(money);
            listNumArray.put(position, item.get("ListNum")+",");
        }else {
            total=total.subtract(money);
            listNumArray.remove(position);
        }
        moneyView.setText("￥"+total.toEngineeringString());
        // Submit is enabled only while at least one row is checked.
        submitView.setEnabled(listNumArray.size()==0?false:true);
    }

    private void buildListNums(){
        String s;
        StringBuilder sb=new StringBuilder();
        for (int i = 0; i < listNumArray.size(); i++) {
            s=listNumArray.valueAt(i);
            sb.append(s);
        }

        // Drops the trailing comma: entries "A," and "B," become "A,B". onClick calls this only
        // after confirming the map is not empty.
        sb.deleteCharAt(sb.length()-1);
        listNums=sb.toString();
    }

    private void setIcons(){
        String accNum;
        for (HashMap<String, String> wallet : walletList) {
            accNum=wallet.get("CardAccNum");
            // Gives each wallet one of two fixed Icon values, chosen by whether its CardAccNum is
            // "0". The values are stored as strings for the popup's map.
            wallet.put("Icon", accNum.equals("0")?
                    (2131165459+"")
                    :(2131165460+""));
        }
    }

    /**
     * Resets the select-all box, the adapter's check marks, the total and the bill-number map
     * together, so the four stay consistent.
     */
    private void clearSelection(){
        if(selectAllView.isChecked())
            selectAllView.setChecked(false);
        listAdapter.setAllChecked(false);
        setAllSelected(false);
    }

    @Override
    public boolean onCommunication(int step) {
        boolean result;
        String reqStr = null;
        switch (step) {
            case 1:
                reqStr = RequestBuilder.getPendingFeeList(helper.getAccNum(),itemNum);
                result=helper.request("GetPendingFeeList",reqStr);
                break;
            case 2:
                // The action is the fixed value "1", the same value ListPayment sends from its
                // submit button.
                reqStr = RequestBuilder.payFeeList(helper.getAccNum(),
                        listNums, walletNum, cardAccNum, "1", powerStr, helper.getDeviceId(), "abc", helper.getClientIp(), randomNum);
                result=helper.request("PayFeeList", reqStr);
                break;
            case 3:
                reqStr=RequestBuilder.getRandomNumber();
                result=helper.request("GetRandomNumber",reqStr);
                break;
            // Any step other than 1 to 3 fetches wallets. This page starts it only as step 4.
            default://4
                reqStr=RequestBuilder.getTransferOutWallet(helper.getAccNum());
                result=helper.request("GetTransferOutWallet",reqStr);
                break;
        }
        return result;
    }

    @Override
    public void onSucceed(int step) {
        switch (step) {
            case 1:
                // The prompt is hidden once bills load and shown again when step 1 fails.
                promtView.setVisibility(View.GONE);
                reloadListData();
                clearSelection();
                break;
            case 2:
                helper.dismissDialog();
                helper.showResult(getString(R.string.pay_result),getString(R.string.payment_success));
                // Subscribes only after a successful payment. update() then reloads the bills once
                // and unsubscribes.
                CallbackObservable.getInstance().addObserver(this);
                break;
            case 3:
                randomNum = helper.getRandomNumber();
                // The random number obtained here feeds the PayFeeList request of step 2.
                helper.runTask(this,2);
                break;
        }
    }

    @Override
    public void onFailed(int step) {
        // A failed bill lookup is treated as an empty list: the rows and selection are cleared and
        // the prompt is shown. Other failures close the progress dialog and show an error.
        if(step == 1) {
            promtView.setVisibility(View.VISIBLE);
            listData.clear();
            listAdapter.clearChecks();
            listAdapter.notifyDataSetChanged();
            listView.loadFinish();
            clearSelection();
        }else {
            helper.dismissDialog();
            helper.showError();
        }
    }

    @Override
    public void onPasswordComplete(String password) {
        powerStr = password;
        helper.runTask(this,3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_pay_total_select_all:
                // Adapter check marks are set first, and then the total and map are rebuilt to
                // match.
                listAdapter.setAllChecked(selectAllView.isChecked());
                setAllSelected(selectAllView.isChecked());
                break;
            case R.id.list_pay_total_submit:
                if(listNumArray.size()==0){
                    helper.showToast(getString(R.string.please_choose_list));
                    return;
                }
                buildListNums();
                // The wallet list is reread from the stored step 4 response on every submit, so a
                // wallet fetched on the latest resume is used.
                walletList.clear();
                helper.getList("GetTransferOutWallet",walletList);
                if(walletList.size()==0){
                    helper.showToast(getResources().getString(R.string.no_payment_wallet));
                    return;
                }
                setIcons();
                // This activity is passed as the item listener, so a wallet pick comes back
                // through onItemClick.
                walletPopup=new WalletPopup(this,walletList,this);
                break;
            default:
                break;
        }
    }

    private class CheckReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context ctx, Intent intent) {
            boolean isAll,isChecked = false;
            // The select-all box mirrors isCheckAll even when the broadcast carries no usable
            // position.
            isAll=intent.getBooleanExtra("isCheckAll", false);
            selectAllView.setChecked(isAll);
            int position;
            position=intent.getIntExtra("position",-1);
            // A missing position (default -1) or a position beyond the current rows is ignored.
            if (position < 0 || position >= listData.size())
                return;
            isChecked=intent.getBooleanExtra("isChecked", false);
            toggleItem(isChecked,position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int parentId = parent.getId();
        Set<Map.Entry<String, String>> entrySet;
        // Clicks from the bill list open the bill's detail. Any other list is taken to be the
        // wallet popup.
        if(parentId == R.id.list_pay_total_list) {
            HashMap<String, String> item = listData
                    .get(position);
            entrySet=item.entrySet();
            Intent intent = new Intent(this,ListPayment.class);
            Bundle bundle=new Bundle();
            // Copies every field of the row as a string extra. ListPayment reads ListNum,
            // ItemMoney, BusinessName, ItemName, EndTime and Remark from them.
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key, value);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        if (walletPopup!=null) {
            if (walletPopup.isShowing()) {
                walletPopup.dismiss();
            }
        }
        // The position indexes walletList, the same list handed to the popup.
        HashMap<String, String> wallet = walletList.get(position);
        walletNum=wallet.get("WalletNum");
        cardAccNum=wallet.get("CardAccNum");
        helper.showPasswordDialog(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // After a payment event, the selection is cleared, the bills are reloaded, and the page
        // unsubscribes so that each payment triggers one reload.
        this.setAllSelected(false);
        helper.runTask(this,1);

        observable.deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made by this page are undone here.
        unregisterReceiver(receiver);
        CallbackObservable.getInstance().deleteObserver(this);
    }

}
