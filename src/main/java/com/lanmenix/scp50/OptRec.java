/*
 * Shows the account's operation records in a loadable list, fetched in ranges of up to 20. Two
 * request kinds share one query: 241 reads the total count from AllRecSum, and 242 loads the range
 * pageNo to pageEnd. After 241 succeeds, requestNextPage moves the range past the last requested
 * record. After 242 succeeds, loadRecords splits each Time into Date and Time and appends the
 * rows. onFinish resets the total and starts 241 again, so every further page begins by re-reading
 * the count.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import app.pay.FinishListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class OptRec extends BaseActivity implements SelectionListener,FinishListener {

    private LoadableListView listView;

    private AppHelper dataRequest;

    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, String>> records;

    /**
     * pageNo and pageEnd bound the inclusive 1-based range sent by shouldAccept. pageEnd is the
     * last record already requested.
     */
    private int pageNo = 0;
    private int pageEnd = 0;
    private int totalCount = 0;

    private void loadRecords() {
        // The list's loading state is ended first, even when the result holds no rows.
        listView.loadFinish();

        ArrayList<HashMap<String, String>> newRecords = new ArrayList<>();

        dataRequest.fillRequestResult("GetOptRec", newRecords);

        for (HashMap<String, String> data : newRecords) {
            String time = data.get("Time");
            if (time == null)
                continue;

            // A value "D T" becomes Date D and Time T. Values with no space are left as they are
            // and get no Date.
            String[] splits = time.split(" ");
            if (splits.length < 2)
                continue;

            data.put("Date", splits[0]);
            data.put("Time", splits[1]);
        }

        records.addAll(newRecords);
        adapter.notifyDataSetChanged();
    }

    private void requestNextPage() {
        // With totalCount 45 the ranges are 1–20, 21–40 and 41–45. The next call gives pageNo 46,
        // which is past the total, so loading ends without a request.
        pageNo = pageEnd;

        pageNo++;
        if (pageNo > totalCount) {
            listView.loadFinish();
            return;
        }

        pageEnd += 20;

        // The last range is cut at the total so the query never asks beyond the final record.
        if (pageEnd > totalCount)
            pageEnd = totalCount;

        // 242: load the records of the current page
        dataRequest.startRequestThread(this, 242);
    }

    @Override
    public void onSelect(int selection) {
        listView.loadError(dataRequest.getLastMessage());
    }

    @Override
    public void onChange(int selection) {
        switch (selection) {
            case 241:
                // parseInt throws NumberFormatException if AllRecSum is missing or not a number.
                totalCount = Integer.parseInt
                        (dataRequest.getResultField("GetOptRec", "AllRecSum"));
                requestNextPage();
                break;

            case 242:
                loadRecords();
                break;
        }
    }

    @Override
    public boolean shouldAccept(int selection) {
        // Used for both 241 and 242. During 241 the range still holds the last requested values.
        String query = ServiceRequests.queryRecordRange(DataAccess.getAccNum(),
                "" + pageNo, "" + pageEnd, "" + totalCount);

        return dataRequest.sendRequest("GetOptRec", query);
    }

    @Override
    public void onFinish() {
        // Cleared before the count is fetched again, so requestNextPage compares against the fresh
        // AllRecSum.
        totalCount = 0;
        // 241: request the total record count
        dataRequest.startRequestThread(this, 241);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opt_rec);

        dataRequest = new AppHelper(this);
        setTitleText(getString(R.string.opt_record));

        listView = (LoadableListView) findViewById(R.id.opt_rec_list);

        records = new ArrayList<>();

        adapter = new SimpleAdapter(this, records,
                R.layout.opt_rec_item,
                new String[]{"Date", "Time", "CardName", "TypeName", "OptPlace", "EPName"},
                new int[]{R.id.opt_rec_item_date, R.id.opt_rec_item_time, R.id.opt_rec_item_card_name,
                        R.id.opt_rec_item_opt, R.id.opt_rec_item_place, R.id.opt_rec_item_ep});

        listView.setAdapter(adapter);
        listView.setOnLoadingListener(this);

        dataRequest.startRequestThread(this, 241);
    }
}
