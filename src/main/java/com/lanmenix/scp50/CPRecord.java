/*
 * Shows a paged list of application records and refreshes out-of-date card pictures. Request code
 * -1 loads 15 records starting at pageOffset; any other code is an EPID, for which shouldAccept
 * sends GetCardPic. onResume reloads from the first page, onFinish loads the next page while
 * records remain, and each page is pushed onto cardInfoStack so loadCardImages starts a picture
 * request for every record whose PicVersion is newer than the locally stored version.
 */
package com.lanmenix.scp50;

import android.os.Bundle;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import app.adapter.ApplyRecordAdapter;
import app.pay.FinishListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class CPRecord extends BaseActivity implements SelectionListener, FinishListener {
    private ArrayList<HashMap<String, String>> records;
    private ApplyRecordAdapter recordAdapter;
    private LoadableListView recordList;
    private AppHelper requestClient;
    /**
     * Queue of records whose picture version is still to be checked; loadCardImages empties it.
     */
    private Stack<HashMap<String, String>> cardInfoStack;
    /**
     * 1-based number of the first record of the next page to request.
     */
    private int pageOffset = 1;
    /**
     * Total from AllRecSum; onFinish stops paging once pageOffset passes it.
     */
    private int recordCount;

    /**
     * 逐个检查记录中的卡片图片版本，版本较新的重新获取图片.
     */
    private void loadCardImages() {
        // Skips a record missing EPID or PicVersion. The remaining entries are still checked.
        while (!cardInfoStack.isEmpty()) {
            HashMap<String, String> card = cardInfoStack.pop();
            String epid = card.get("EPID");
            String cardPic = card.get("PicVersion");
            if (cardPic == null || epid == null) {
                continue;
            }
            int newVersion = Integer.parseInt(cardPic);
            int version = DataAccess.getCardPicVersion(epid);
            if (newVersion > version) {
                // The EPID doubles as the request code, so it must parse as an int; shouldAccept
                // turns it back into a string.
                requestClient.startRequestThread(this, Integer.parseInt(epid));
            }
        }
    }

    @Override
    public void onSelect(int select) {
        // A failed page load empties the list and shows the last message inside the list view.
        if (select == -1) {
            records.clear();
            recordAdapter.notifyDataSetChanged();
            String info = requestClient.getLastMessage();
            recordList.loadError(info);
        }
    }

    @Override
    public void onChange(int request) {
        switch (request) {
            case -1:
                String rawCount = requestClient.getResultField("GetAuditingRecord", "AllRecSum");
                // pageOffset moves forward 15 per page. The first page replaces records, later
                // pages are appended.
                recordCount = Integer.parseInt(rawCount);
                pageOffset += 15;
                // Read the returned records.
                ArrayList<HashMap<String, String>> item;
                item = new ArrayList<>();
                requestClient.fillRequestResult("GetAuditingRecord", item);
                // Refresh data.
                if (pageOffset == 16) {
                    records.clear();
                }
                // Only the new page is queued, so records of earlier pages are not checked again.
                cardInfoStack.clear();
                records.addAll(item);
                cardInfoStack.addAll(item);
                loadCardImages();
                break;
            default:
        }
        // Runs for every code, picture results included, so the list redraws and loadFinish is
        // called each time.
        recordAdapter.notifyDataSetChanged();
        recordList.loadFinish();
    }

    @Override
    public boolean shouldAccept(int request) {
        boolean flag;
        String info;
        if (request == -1) {
            info = ServiceRequests.queryCardHistory(DataAccess.getAccNum(),
                    requestClient.getCardAccNum(), pageOffset + "", "15");
            flag = requestClient.sendRequest("GetAuditingRecord", info);
        } else {
            // Any code other than -1 is an EPID passed in by loadCardImages.
            info = ServiceRequests.queryEpidAccount(DataAccess.getAccNum(), request + "");
            flag = requestClient.sendRequest("GetCardPic", info);
        }
        return flag;
    }

    @Override
    public void onFinish() {
        // BeginRecNum counts from 1. Example: with a total of 30, pages load at 1 and 16. A
        // start of 31 stops loading.
        if (pageOffset > recordCount) {
            recordList.loadFinish();
            return;
        }
        requestClient.startRequestThread(this, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp_record);
        requestClient = new AppHelper(this);
        String title = getString(R.string.apply_record);
        setTitleText(title);
        recordList = (LoadableListView) findViewById(R.id.cp_record_list);
        records = new ArrayList<>();
        cardInfoStack = new Stack<>();
        recordAdapter = new ApplyRecordAdapter(this, records);
        recordList.setAdapter(recordAdapter);
        recordList.setOnLoadingListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so onChange sees 16 after the first page and replaces the records rather than
        // appending.
        pageOffset = 1;
        requestClient.startRequestThread(this, -1);
    }
}
