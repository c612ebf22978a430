/*
 * Shows the consume authorities of one card, given by the "EPID" argument, as a list that loads
 * more rows as the user scrolls. Each query fetches COUNT records starting at recNum. The
 * isQuerying flag is set before a query starts and cleared when it ends, which keeps scroll loads
 * from starting a second query while one is still running. Each page also starts a merchant-photo
 * request for every business whose PhotoVersion is newer than the stored one. Those requests use
 * the business number as their code, and AUTH_CODE marks the authority query itself.
 */
package com.lanmenix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmenix.adapter.ConsumeAuthAdapter;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.interfaces.OnLoadingListener;
import com.lanmenix.scp50.R;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsumeAuthority extends Fragment implements OnLoadingListener, OnCommunicationListener {

    /**
     * Page size: sent as the record count of each query and added to recNum after each page.
     */
    private static final int COUNT = 15;
    private static final int AUTH_CODE = -1;

    private Utility utility;
    private LoadableListView listView;
    private ArrayList<HashMap<String, String>> listData;
    private ConsumeAuthAdapter adapter;
    private String epID;
    /**
     * Index of the first record of the next page, starting at 1.
     */
    private int recNum = 1;//记录开始账序号
    private boolean isQuerying = false;//标志是否正在查询

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            epID = arguments.getString("EPID");
        }
        listData = new ArrayList<>();
        // The adapter shares listData, which onSucceed appends to; it is built in onCreate before
        // any view exists.
        adapter = new ConsumeAuthAdapter(getContext(), listData);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consume_authority, container, false);
        listView = view.findViewById(R.id.consume_authority_list);
        listView.setAdapter(adapter);
        listView.setOnLoadingListener(this::onLoading);
        utility = new Utility(getActivity());

        // Set before the first query, so scroll loads are ignored until the first page arrives.
        isQuerying = true;
        utility.startThread(this, AUTH_CODE);

        return view;
    }

    @Override
    public void onLoading() {
        if(isQuerying){
            return;
        }

        // AllRecSum comes from the last page's response. Example: with 40 records, pages start at
        // 1, 16 and 31; recNum then becomes 46, which is above 40, so loading ends.
        int allRecSum = Integer.parseInt(utility.getBasicField("GetConsumeAuthority","AllRecSum"));
        if(allRecSum < recNum){
            listView.loadFinish();
            return ;
        }
        isQuerying = true;
        utility.startThread(this, AUTH_CODE);
    }

    @Override
    public boolean onCommunication(int code) {
        if(code == AUTH_CODE){
            isQuerying = true;
            // Example: the second page sends recNum "16" and count "15".
            String data = Command.getCardAuthorityCommand(DataAccess.getAccNum(), epID, recNum + "", COUNT + "");
            return utility.request("GetConsumeAuthority", data);
        }else{
            // Any code other than AUTH_CODE is a business number from getBusinessPics.
            String data = Command.getBusinessPhotoCommand(code + "");
            return utility.request("GetBusinessPhoto", data);
        }
    }

    @Override
    public void onSucceed(int code) {
        if(code == AUTH_CODE){
            ArrayList<HashMap<String, String>> arr = new ArrayList<>();
            utility.getMultiterm("GetConsumeAuthority", arr);

            // Photo requests start on their own threads before this page's rows are added, so a
            // photo may arrive before or after the rows are shown.
            getBusinessPics(arr);

            listData.addAll(arr);
            adapter.notifyDataSetChanged();
            listView.loadFinish();
            isQuerying = false;
            // The start index advances by the full page size, whatever number of rows came back.
            recNum = recNum + COUNT;
        }else{
            // A merchant photo only needs a redraw of the rows already shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailed(int code) {
        // Photo failures are ignored and do not change isQuerying, because photo requests never
        // set it.
        if(code != AUTH_CODE){
            return;
        }
        String msg = utility.getBasicField("GetConsumeAuthority","Msg");
        // Shows the server's Msg field in the list's error state.
        listView.loadError(msg);
        isQuerying = false;
    }

    //获取商户图标
    private void getBusinessPics(ArrayList<HashMap<String, String>> arr) {

        for(HashMap<String, String> map : arr){
            String businessID = map.get("BusinessNum");
            // Example: PhotoVersion "5" against a stored version of 4 starts a thread whose code
            // is the business number parsed to an int.
            int newVersion = Integer.parseInt(map.get("PhotoVersion"));
            int oldVersion = DataAccess.getBusinessVersion(businessID);
            if(newVersion > oldVersion){//需要更新商户图标
                utility.startThread(this, Integer.parseInt(businessID));
            }
        }
    }
}
