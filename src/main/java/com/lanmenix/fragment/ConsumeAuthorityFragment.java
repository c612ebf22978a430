/*
 * Shows a paged list of consumption authorisations for one EP, 15 rows per request, and fetches a
 * business photo again when its server version is newer than the local one. Requests go through
 * AppHelper with an integer type: 1 means a list page, and a negative value carries a business
 * number for a photo. shouldAccept sends the request for a type, onChange handles a success and
 * onSelect a failure. The loading flag and pageStart are shared by these callbacks and the
 * bottom-scroll handler, so only one page request is pending at a time and each page starts after
 * the last.
 */
package com.lanmenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import app.adapter.BusinessAdapter;
import app.pay.FinishListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示消费授权列表。
 */
public class ConsumeAuthorityFragment extends Fragment implements FinishListener, SelectionListener {
    private LoadableListView listView;
    private ArrayList<HashMap<String, String>> items;
    private BusinessAdapter adapter;
    private AppHelper requester;
    private String epId;
    /**
     * 1-based index of the first record of the next page. It grows by 15 after each page that
     * loads.
     */
    private int pageStart = 1;
    //为true时即使加载到底部也不会从服务器拉数据
    private boolean loading = false;

    @Override
    public void onChange(int type) {
        //加载显示数据
        if (type == 1) {
            // The page is read into a fresh list so only its new rows are checked for photos
            // before being appended to items.
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            String requestName = "GetConsumeAuthority";
            requester.fillRequestResult(requestName, list);
            checkPhotoVersions(list);
            items.addAll(list);
            //通知系统刷新列表
            adapter.notifyDataSetChanged();
            listView.loadFinish();
            //清除加载状态并增加起始记录
            loading = false;
            // Example: after the first page, pageStart goes from 1 to 16, which is the start index
            // sent with the next request.
            pageStart += 15;
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelect(int type) {
        // Only a failed list request shows its Msg and clears loading.
        if (type != 1)
            return;
        String errMsg = requester.getResultField("GetConsumeAuthority", "Msg");
        listView.loadError(errMsg);
        loading = false;
    }

    @Override
    public boolean shouldAccept(int type) {
        String params, requestName;
        if (type == 1) {
            // Marks a page request as in flight until onChange or onSelect clears the flag.
            loading = true;
            params = ServiceRequests.queryEpidHistory(
                    DataAccess.getAccNum(), epId, pageStart + "", 15 + "");
            requestName = "GetConsumeAuthority";
        } else {
            requestName = "GetBusinessPhoto";
            // Here the type is the negated business number.
            params = ServiceRequests.queryBusiness((-type) + "");
        }
        return requester.sendRequest(requestName, params);
    }

    //滚动到底部时调用。如果没有更多记录，结束加载。
    @Override
    public void onFinish() {
        if (loading)
            return;
        // AllRecSum comes from the latest list response. Example: with 15 records and pageStart
        // 16, loading ends here.
        String res = requester.getResultField("GetConsumeAuthority", "AllRecSum");
        int sum = Integer.parseInt(res);
        if (sum < pageStart) {
            listView.loadFinish();
            return;
        }
        loading = true;
        requester.startRequestThread(this, 1);
    }

    /**
     * For each row, compares the server PhotoVersion with the version stored for its BusinessNum.
     * When the server version is higher, it starts a photo request typed as the negated number.
     */
    private void checkPhotoVersions(ArrayList<HashMap<String, String>> list) {
        for (HashMap<String, String> map : list) {
            String businessStr = map.get("BusinessNum"), photoVer = map.get("PhotoVersion");
            // A row lacking either field is skipped. The rest of the page is still checked.
            if (photoVer == null || businessStr == null)
                continue;
            // business holds the parsed PhotoVersion, not the business number. Both fields must be
            // numeric, or parseInt throws.
            int business = Integer.parseInt(photoVer), localVer = DataAccess.getBusinessVersion(businessStr);
            if (business > localVer)
                requester.startRequestThread(this, -Integer.parseInt(businessStr));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            epId = args.getString("EPID");
        // items and adapter are created before the view, so a recreated view reuses the rows
        // already loaded.
        items = new ArrayList<>();
        adapter = new BusinessAdapter(getContext(), items);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.consume_authority, container, false);
        listView = (LoadableListView) v.findViewById(R.id.consume_authority_list);
        listView.setAdapter(adapter);
        listView.setOnLoadingListener(this);
        //直接请求数据
        requester = new AppHelper(getActivity());
        loading = true;
        requester.startRequestThread(this, 1);
        return v;
    }
}
