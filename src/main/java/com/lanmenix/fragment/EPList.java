/*
 * Shows EP cards in a two-column grid, either all cards or the results of a keyword search,
 * loading 15 records per request. It also downloads a card picture when its server version is
 * newer than the local one. Requests go through AppHelper with an integer type: -1 asks for a list
 * page, and any other value is an EPID whose picture is fetched. search() sets the request name
 * and keyword and starts the first page. onChange stores rows and queues them for the picture
 * check, and onFinish fetches further pages until pageStart passes totalCount. requester, items
 * and pendingCards are created in onCreateView, so search depends on the view having been created.
 */
package com.lanmenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableRecyclerView;

import app.adapter.EpCardAdapter;
import app.pay.FinishListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * 显示EP列表，也显示搜索结果。
 */
public class EPList extends Fragment implements FinishListener, SelectionListener {
    private AppHelper requester;
    private EpCardAdapter adapter;
    private ArrayList<HashMap<String, String>> items;
    //所有待处理的卡片图片
    private Stack<HashMap<String, String>> pendingCards;
    //要获取的起始记录与总记录数
    private int pageStart = 1, totalCount = 1;
    /**
     * requestName stays null until search runs; it selects GetEPs or SearchEPs and is reused for
     * later pages. keyword is null for the full list.
     */
    private String requestName, keyword;

    @Override
    public void onChange(int type) {
        if (type == -1) { //获取了卡列表
            // The first page replaces the shown items. Later pages are appended to the earlier ones.
            if (pageStart == 1)
                items.clear();
            ArrayList<HashMap<String, String>> cards = new ArrayList<>();
            // AllRecSum must be numeric here, or parseInt throws before the rows are read.
            totalCount = Integer.parseInt(requester.getResultField(requestName, "AllRecSum"));
            //读取并显示文本数据
            requester.fillRequestResult(requestName, cards);
            items.addAll(cards);
            // Only this page's rows are queued, so earlier pages are not checked again.
            pendingCards.addAll(cards);
            //增加下次请求的起始记录
            pageStart += 15;
            //检查并下载卡图片
            refreshCardPictures();
        }
        //显示图片/文本
        adapter.notifyDataSetChanged();
    }

    // 从Stack中取出并检查/更新每一张卡的图片。
    private void refreshCardPictures() {
        // The stack is drained completely, so each queued card is checked once, starting with the
        // page's last row.
        while (!pendingCards.isEmpty()) {
            HashMap<String, String> card = pendingCards.pop();
            String epid = card.get("EPID"), picVersion = card.get("PicVersion");
            // A card lacking either field is skipped. The remaining cards are still checked.
            if (epid == null || picVersion == null)
                continue;
            // A higher server PicVersion starts a picture request whose type is the EPID itself.
            // This means an EPID must parse as an int and differ from -1 to be told apart from a
            // list request.
            if (Integer.parseInt(picVersion) > DataAccess.getCardPicVersion(epid))
                requester.startRequestThread(this, Integer.parseInt(epid));
        }
    }

    @Override
    public void onSelect(int type) {
        if (type == -1) {
            // A failed page leaves items and pageStart unchanged, so the next bottom scroll asks
            // for the same page again.
            String msg = requester.getLastMessage();
            adapter.showFooterText(msg);
        }
    }

    @Override
    public boolean shouldAccept(int type) {
        // The local requestName shadows the field. For list pages it is copied from the field, and
        // for pictures it is GetCardPic.
        String params, requestName;
        String account = DataAccess.getAccNum();
        if (type == -1) {
            String cardAcc = requester.getCardAccNum();
            if (keyword == null)
                params = ServiceRequests.queryCardRecords(account, cardAcc, pageStart + "", 15 + "");
            else
                params = ServiceRequests.searchRecords(account, cardAcc, keyword, pageStart + "", 15 + "");
            requestName = this.requestName;
        } else {
            params = ServiceRequests.queryEpidAccount(account, type + "");
            requestName = "GetCardPic";
        }
        return requester.sendRequest(requestName, params);
    }

    //滚动到底部时调用。按照查询的类型（全部查询、搜索）和总记录条数决定是否继续查询。
    @Override
    public void onFinish() {
        // No search has run yet, so there is no query to page through.
        if (requestName == null) {
            adapter.hideFooter();
            return;
        }
        // Example: with 30 records, pageStart is 31 after two pages, which exceeds totalCount, so
        // paging stops.
        if (pageStart > totalCount) {
            adapter.hideFooter();
            return;
        }
        adapter.showLoading();
        requester.startRequestThread(this, -1);
    }

    // 开始查询；keyword为null时查询全部
    public void search(String keyword) {
        // Resetting pageStart makes onChange clear the old rows when the first page of the new
        // query arrives.
        pageStart = 1;
        if (keyword != null) {
            requestName = "SearchEPs";
            this.keyword = keyword;
        } else {
            requestName = "GetEPs";
            this.keyword = null;
        }
        requester.startRequestThread(this, -1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View root = inflater.inflate(R.layout.ep_list, container, false);
        // Without an activity the bare view is returned and requester stays null.
        if (activity == null)
            return root;
        requester = new AppHelper(activity);
        LoadableRecyclerView cardView = (LoadableRecyclerView) root.findViewById(R.id.ep_list_items);
        items = new ArrayList<>();
        pendingCards = new Stack<>();
        //一行支持显示两列元素
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        adapter = new EpCardAdapter(activity, items);
        cardView.setLayoutManager(layoutManager);
        cardView.setAdapter(adapter);
        //设置底部滚动监听。
        cardView.setOnLoadingListener(this);
        // The footer stays hidden until a bottom scroll asks for more records.
        adapter.hideFooter();
        return root;
    }
}
