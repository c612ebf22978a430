/*
 * Shows one EP's door access authorisations as a paged list of door name and period, 20 records
 * per request. onCreateView starts the first request, and shouldAccept sends the page that begins
 * at pageStart. onChange fills items from the response and advances pageStart, while onSelect
 * shows the server message. The loading flag is set before each request and cleared by either
 * callback, so bottom scrolls cannot start a second request.
 */
package com.lanmenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import app.pay.FinishListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示电子标签的门禁授权。
 */
public class DoorAuthorityFragment extends Fragment implements FinishListener, SelectionListener {
    private LoadableListView listView;
    private ArrayList<HashMap<String, String>> items;
    private SimpleAdapter adapter;
    private AppHelper requester;
    private String epId;
    /**
     * 1-based start record of the next page. With pages of 20 it runs 1, 21, 41.
     */
    private int pageStart = 1;
    //是否正在加载
    private boolean loading = false;

    @Override
    public void onSelect(int i) {
        // Every failure is treated as a list failure, since this fragment sends only
        // GetDoorAuthority requests.
        String errMsg = requester.getResultField("GetDoorAuthority", "Msg");
        listView.loadError(errMsg);
        loading = false;
    }

    @Override
    public void onChange(int i) {
        // The response rows go straight into the list the adapter displays, so notifying the
        // adapter is enough to show them.
        requester.fillRequestResult("GetDoorAuthority", items);
        adapter.notifyDataSetChanged();
        //UI显示加载完成
        listView.loadFinish();
        //修改起始记录并清除加载状态
        pageStart += 20;
        loading = false;
    }

    @Override
    public boolean shouldAccept(int type) {
        // The type argument is not used, so every request is a page request starting at pageStart.
        loading = true;
        String params = ServiceRequests.queryEpidHistory(
                DataAccess.getAccNum(), epId, pageStart + "", 20 + ""
        );
        return requester.sendRequest("GetDoorAuthority", params);
    }

    //滚动到底部时调用。如果没有更多记录，结束加载。
    @Override
    public void onFinish() {
        if (loading) //正在加载，忽略底部滚动事件
            return;
        // The total is read from the latest page response and must be numeric for parseInt.
        String res = requester.getResultField("GetDoorAuthority", "AllRecSum");
        int sum = Integer.parseInt(res);
        // Stops once the total is below pageStart. With 40 records, pageStart 41 stops.
        if (sum < pageStart) {
            listView.loadFinish();
            return;
        }
        loading = true;
        requester.startRequest(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            epId = args.getString("EPID");
        items = new ArrayList<>();
        // Each row maps the DoorName and Period fields to the two text views of
        // door_authority_item.
        String[] from = {"DoorName", "Period"};
        int[] to = {R.id.door_authority_item_name, R.id.door_authority_item_time};
        adapter = new SimpleAdapter(getContext(), items, R.layout.door_authority_item, from, to);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.door_authority, container, false);
        listView = (LoadableListView) v.findViewById(R.id.door_authority_list);
        listView.setAdapter(adapter);
        listView.setOnLoadingListener(this);
        //直接请求数据
        requester = new AppHelper(getActivity());
        // Set before the first request so a bottom scroll during the initial load is ignored.
        loading = true;
        requester.startRequest(this);
        return v;
    }
}
