/*
 * Home page that shows the EP name from the login response, a four-column grid of notices, a
 * card-package button and a scan button. Each onResume starts two requests through AppHelper: type
 * -2 loads the card package and type -3 the first five notices. Any other type is an EPID whose
 * card picture is downloaded. shouldAccept builds the request for a type, and onChange refreshes
 * the notices or stores the card package and starts picture downloads; onSelect does nothing. The
 * default card ID saved from the card package decides whether a finished picture download
 * refreshes the grid.
 */
package com.lanmenix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.Scan;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceMenuHandler;
import com.lanmenix.util.ServiceRequests;

import app.adapter.DividerDecoration2;
import app.adapter.HomeAdapter;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页面Fragment。
 */
public class MainPageFragment extends Fragment implements View.OnClickListener, SelectionListener {
    private AppHelper requester;
    /**
     * Captured in onCreate and used for the scanner intent, the menu handler and the adapter.
     */
    private Activity activity;
    private ArrayList<HashMap<String, String>> notices;
    private HomeAdapter adapter;

    //打开扫码窗口
    private void openScanner() {
        Intent intent = new Intent(activity, Scan.class);
        startActivity(intent);
    }

    @Override
    public void onSelect(int i) {

    }

    @Override
    public void onChange(int type) {
        requester.dismissProgressDialog();
        if (type == -3) { //消息提醒
            notices.clear();
            // notices is the adapter's own list, so it is cleared and refilled in place.
            requester.fillRequestResult("GetNotice", notices);
        } else if (type == -2){ //卡包
            ArrayList<HashMap<String, String>> cards = new ArrayList<>();
            requester.fillRequestResult("GetCardPackageInfo", cards);
            String isDefault, epId, picVer;
            // The whole package is saved before the per-card checks, so it is stored even when the
            // loop stops early.
            DataAccess.saveCardPackage(cards);
            //检测是否需要下载卡图片，并保存默认卡。
            for (HashMap<String, String> item : cards) {
                isDefault = item.get("IsDefault");
                epId = item.get("EPID");
                picVer = item.get("PicVersion");
                // A card missing any field also ends the checks for every card after it in the
                // list.
                if (isDefault == null || epId == null || picVer == null) //服务器没有返回足够的参数时提前返回。
                    return;
                if (isDefault.equals("1"))
                    DataAccess.saveDefaultCard(epId); //保存默认卡
                int cardPicVer = Integer.parseInt(picVer);
                // A picture request uses the EPID itself as its type, and its result comes back to
                // onChange under that same number.
                if (cardPicVer > DataAccess.getCardPicVersion(epId))
                    requester.startRequestThread(this, Integer.parseInt(epId));
                adapter.notifyDataSetChanged();
            }
            // Returns without the final refresh, which the loop already did per card. With an
            // empty package, no refresh happens.
            return;
        } else if (!(type + "").equals(DataAccess.getDefaultCardID()))
            return; //卡图片下载成功时，只有默认卡需要刷新
        // Reached for notices and for the default card's picture. Example: with default card ID
        // 12, a finished type 12 download refreshes the grid, but type 7 does not.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldAccept(int type) {
        String param, requestName;
        if (type == -3) { //消息提醒
            // Asks for five records starting at record 1.
            param = ServiceRequests.queryRecords(DataAccess.getAccNum(), "1", "5");
            requestName = "GetNotice";
        } else if (type == -2) { //卡包
            param = ServiceRequests.queryCardPackage(DataAccess.getAccNum());
            requestName = "GetCardPackageInfo";
        } else { //卡图片下载
            param = ServiceRequests.queryEpidAccount(DataAccess.getAccNum(), type + "");
            requestName = "GetCardPic";
        }
        return requester.sendRequest(requestName, param);
    }

    @Override
    public void onClick(View v) {
        // Only the card-package and scan buttons are registered, so every other click here comes
        // from the scan button.
        if (v.getId() == R.id.main_page_card_package) {
            new ServiceMenuHandler(activity).checkAndStart(ServiceMenuHandler.QR_TIME_CODE);
        } else
            openScanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Created in onCreate so onCreateView can read the AccountLogin and GetNotice results
        // through it before this page sends any request.
        requester = new AppHelper(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_page, container, false);
        RecyclerView noticeList = (RecyclerView) root.findViewById(R.id.main_page_recycler_view);
        ImageButton cardBtn = (ImageButton) root.findViewById(R.id.main_page_card_package);
        ImageButton scanBtn = (ImageButton) root.findViewById(R.id.main_page_scan);
        TextView tvName = (TextView) root.findViewById(R.id.main_page_ep_name);

        //获取并显示EP名称
        String epName = requester.getResultField("AccountLogin", "EPName");
        tvName.setText(epName);

        cardBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        //每行四列
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        notices = new ArrayList<>();
        // Fills the grid from whatever GetNotice result the requester holds, until the type -3
        // request started in onResume refills it.
        requester.fillRequestResult("GetNotice", notices);
        adapter = new HomeAdapter(activity, notices);
        noticeList.setLayoutManager(layoutManager);
        noticeList.setAdapter(adapter);
        noticeList.addItemDecoration(new DividerDecoration2(activity));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the card package and notices are refreshed each time the page
        // comes back into view.
        requester.startRequestThread(this, -2);
        requester.startRequestThread(this, -3);
    }
}
