/*
 * Shows the door authorities of one card, given by the "EPID" argument, as a list that loads 20
 * records per page as the user scrolls. A SimpleAdapter maps DoorName and Period to the two text
 * views of each row. isQuerying blocks a new load while a query is running. There is only one kind
 * of request, so threads start without a code, and every callback is for the door-authority query.
 */
package com.lanmenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.interfaces.OnLoadingListener;
import com.lanmenix.scp50.R;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DoorAuthority extends Fragment implements OnLoadingListener, OnCommunicationListener {

    /**
     * Page size, sent with each query and added to recNum after each page.
     */
    private static final int COUNT = 20;

    private Utility utility;
    private LoadableListView listView;
    private ArrayList<HashMap<String, String>> listData;
    private SimpleAdapter adapter;
    private String epID;
    private int recNum = 1;//记录开始账序号
    private boolean isQuerying = false;//标志是否正在查询

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            epID = arguments.getString("EPID");
        }

        listData = new ArrayList<>();
        // The keys in "from" line up by position with the view ids in "to".
        String[] from = new String[]{"DoorName", "Period"};
        int[] to = new int[]{R.id.door_authority_item_name, R.id.door_authority_item_time};
        adapter = new SimpleAdapter(getContext(), listData, R.layout.door_authority_item, from, to);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.door_authority, container, false);
        listView = view.findViewById(R.id.door_authority_list);
        listView.setAdapter(adapter);
        listView.setOnLoadingListener(this::onLoading);
        utility = new Utility(getActivity());

        isQuerying = true;
        // The flag is set first, so scroll loads are ignored until the first page arrives.
        utility.startThread(this);

        return view;
    }

    @Override
    public void onLoading() {
        if(isQuerying){
            return;
        }

        // Example: with 45 records, pages start at 1, 21 and 41; recNum then becomes 61, which is
        // above 45, so loading ends.
        int allRecSum = Integer.parseInt(utility.getBasicField("GetDoorAuthority","AllRecSum"));
        if(allRecSum < recNum){
            listView.loadFinish();
            return ;
        }
        isQuerying = true;
        utility.startThread(this);
    }

    @Override
    public boolean onCommunication(int code) {
        // The code is not used, because this is the only request the fragment sends.
        isQuerying = true;
        String data = Command.getCardAuthorityCommand(DataAccess.getAccNum(), epID, recNum + "", COUNT + "");
        return utility.request("GetDoorAuthority", data);
    }

    @Override
    public void onSucceed(int code) {
        // Each page's rows are written straight into the adapter's list.
        utility.getMultiterm("GetDoorAuthority", listData);
        adapter.notifyDataSetChanged();
        listView.loadFinish();
        // The start index advances by the full page size, whatever number of rows came back.
        recNum = recNum + COUNT;
        isQuerying = false;
    }

    @Override
    public void onFailed(int code) {
        // Shows the server's Msg field in the list's error state and allows a new load.
        String msg = utility.getBasicField("GetDoorAuthority","Msg");
        listView.loadError(msg);
        isQuerying = false;
    }
}
