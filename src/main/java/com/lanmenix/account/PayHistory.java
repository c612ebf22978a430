/*
 * Pages through the account's payment history. Request 241 asks for the total record count, and if
 * it is non-zero loadNextPage computes the next 1-based range of up to 20 records and starts
 * request 242, whose rows onHistoryLoaded adds, relabels and shows. Both requests send the same
 * GetPayHistory message built from pageStart, pageEnd and recordCount, so those fields must be set
 * before each start. onFinish, the loading-listener callback, zeroes the count and starts 241
 * again, which resumes from the current pageEnd, and tapping a row opens PayDetail with all of its
 * fields.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import app.pay.FinishListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/***
 * 支付历史Activity
 */
public class PayHistory extends Activity implements AdapterView.OnItemClickListener, OnCommunicationListener, FinishListener {

    // 请求起始索引
    private int pageStart = 0;
    // 请求结束索引
    private int pageEnd = 0;
    // 记录总数
    private int recordCount = 0;

    private LoadableListView historyList;

    private SimpleAdapter adapter;

    // 网络请求类
    private ServerRequest helper;
    // 记录列表
    private ArrayList<HashMap<String, String>> historyRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_history);

        // 初始化网络帮助类
        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.pay_history));

        historyList = (LoadableListView) findViewById(R.id.pay_history_list);

        historyRecords = new ArrayList<HashMap<String, String>>();
        // 定义适配ListView的Adapter
        adapter = new SimpleAdapter(this,
                historyRecords, R.layout.pay_history_item,
                new String[]{
                        "ItemName",// 交易记录数据库字段名
                        "Time", // 缴费时间
                        "ItemMoney", // 缴费金额
                        "Status" // 缴费状态
                },
                // (在主布局里面的相应的布局文件中的id值)
                new int[]{
                        R.id.pay_history_item_name,
                        R.id.pay_history_item_time,
                        R.id.pay_history_item_money,
                        R.id.pay_history_item_status
                });

        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(this);
        historyList.setOnLoadingListener(this);
        helper.startRequest(this, 241);
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // Ranges include both ends and start at 1. Example with recordCount 45: from pageEnd 0 the
        // pages are 1-20, then 21-40, then 41-45 after clamping, and the next call gets pageStart
        // 46 > 45 and only ends loading.
        pageStart = pageEnd + 1;
        if (pageStart > recordCount) {
            historyList.loadFinish();
            return;
        }
        // 页尾索引
        pageEnd += 20;
        if (pageEnd > recordCount) {
            pageEnd = recordCount;
        }
        helper.startRequest(this, 242);
    }

    /**
     * 加载历史订单
     */
    private void onHistoryLoaded() {
        // 填充数据
        helper.fillList("GetPayHistory", historyRecords);
        String payed = getString(R.string.has_payed);
        String refused = getString(R.string.has_refused_pay);
        for (HashMap<String, String> map : historyRecords) {
            // Replaces the raw code with display text. "1" means paid and any other value means
            // refused. Status must be present in every record. Records already showing display
            // text keep it.
            String status = map.get("Status");
            if (status.equals(payed) || status.equals(refused)) {
                continue;
            }
            map.put("Status", status.equals("1") ? payed : refused);
        }
        adapter.notifyDataSetChanged();
        historyList.loadFinish();
    }

    @Override
    public void onSucceed(int access) {
        switch (access) {
            case 241:
                // 记录总数
                recordCount = Integer.parseInt(helper.getValue("GetPayHistory", "AllRecSum"));
                if (recordCount == 0) {
                    historyList.loadError(getString(R.string.no_pay_history));
                } else {
                    loadNextPage();
                }
                break;
            case 242:
                onHistoryLoaded();
                break;
            default:
                break;

        }
    }

    @Override
    public void onFinish() {
        // The count is zeroed, so request 241 is sent with a zero total; pageStart and pageEnd are
        // kept, so the following loadNextPage continues after the last loaded page.
        recordCount = 0;
        helper.startRequest(this, 241);
    }

    @Override
    public void onFailed(int access) {
        // A failure of either request shows helper's error text in the list.
        historyList.loadError(helper.getErrorMessage());
    }

    @Override
    public boolean onCommunication(int access) {
        // The same message serves 241 and 242, and only the current field values differ; during
        // the first 241 all three are 0.
        String message = RequestBuilder.buildGetPayHistory(helper.getAccNum(), pageStart + "", pageEnd + "", recordCount + "");
        return helper.execute("GetPayHistory", message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PayDetail.class);
        HashMap<String, String> map = historyRecords.get(position);
        Set<Entry<String, String>> mapSet = map.entrySet();
        // Copies every key of the row, including the relabelled Status, as string extras that
        // PayDetail reads by name.
        for (Iterator iter = mapSet.iterator(); iter.hasNext(); ) {
            Entry<String, String> entry = (Entry<String, String>) iter.next();
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        startActivity(intent);
    }

}
