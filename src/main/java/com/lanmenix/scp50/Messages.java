/*
 * Pages through the account's system notices 15 at a time in a loadable list and opens a tapped
 * notice in MessageDetail. Each successful GetNotice request appends the page to rawNotices and
 * copies its new rows into notices, with Content reduced from HTML to plain text for the adapter.
 * It then moves pageStart on by 15. The two lists stay index-aligned, so a list position selects
 * the raw row whose fields, still holding HTML, are sent to the detail screen. onFinish compares
 * the server's AllRecSum with pageStart to decide whether another page is requested.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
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

public class Messages extends BaseActivity implements AdapterView.OnItemClickListener, SelectionListener, FinishListener {

    private AppHelper dataRequest;

    private SimpleAdapter adapter;

    private LoadableListView listView;

    /**
     * Display copies bound to the adapter. Entry i is always built from rawNotices entry i.
     */
    private ArrayList<HashMap<String, String>> notices;
    /**
     * Server rows as received, kept for the detail screen and for reading NewsNum and HasAffix on
     * a tap.
     */
    private ArrayList<HashMap<String, String>> rawNotices;

    /**
     * 1-based start of the next page: 1, 16, 31 and so on.
     */
    private int pageStart = 1;

    private int selectedPosition;

    private String selectedNewsNum;

    private void appendNotices() {
        int first = rawNotices.size();   // rawNotices keeps every page; only this page's rows are new
        dataRequest.fillRequestResult("GetNotice", rawNotices);

        for (int index = first; index < rawNotices.size(); index++) {
            HashMap<String, String> raw = rawNotices.get(index);
            HashMap<String, String> notice = new HashMap<>();

            for (String key : raw.keySet()) {
                String value = raw.get(key);
                if (key.equals("Content"))
                    value = Html.fromHtml(value).toString();
                notice.put(key, value);
            }

            notices.add(notice);
        }

        // The adapter holds the notices list itself, so it only needs notifying after the rows are
        // appended.
        adapter.notifyDataSetChanged();
        listView.loadFinish();
    }

    private void openDetail(int hasAffix) {
        Intent intent = new Intent(this, MessageDetail.class);
        Bundle data = new Bundle();

        // Reads the raw row so MessageDetail gets Content as HTML, which it renders itself.
        HashMap<String, String> notice = rawNotices.get(selectedPosition);

        for (String key : notice.keySet())
            data.putString(key, notice.get(key));

        intent.putExtras(data);
        intent.putExtra("HasAffix", hasAffix);
        // NewsNum is also sent on its own, since MessageDetail reads this extra to build its
        // attachment query.
        intent.putExtra("NewsNum", selectedNewsNum);
        startActivity(intent);
    }

    @Override
    public void onSelect(int selection) {
        listView.loadError(dataRequest.getLastMessage());
    }

    @Override
    public void onChange(int selection) {
        appendNotices();
        // Advanced only after a successful page, so after a failure the next request asks for the
        // same start.
        pageStart += 15;
    }

    @Override
    public boolean shouldAccept(int selection) {
        // Asks for 15 rows from pageStart. The step of 15 in onChange has to match this count.
        String query = ServiceRequests.queryRecords(DataAccess.getAccNum(),
                "" + pageStart, "15");
        return dataRequest.sendRequest("GetNotice", query);
    }

    @Override
    public void onFinish() {
        String sumCount = dataRequest.getResultField("GetNotice", "AllRecSum");

        // With AllRecSum 20, the first page leaves pageStart at 16, which is not above 20, so
        // another page is requested. After the second page pageStart is 31 and loading ends.
        if (Integer.parseInt(sumCount) < pageStart)
            listView.loadFinish();
        else
            dataRequest.startRequest(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_expanded);

        dataRequest = new AppHelper(this);

        setTitleText(getString(R.string.system_notice));

        listView = (LoadableListView) findViewById(R.id.message_expanded_list);

        notices = new ArrayList<>();
        rawNotices = new ArrayList<>();

        adapter = new SimpleAdapter(this, notices, R.layout.message_expanded_item,
                new String[]{"Title", "Content", "OptTime"},
                new int[]{R.id.message_expanded_item_title, R.id.message_expanded_item_content,
                        R.id.message_expanded_item_time});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadingListener(this);

        // The first page is requested straight away.
        dataRequest.startRequest(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        HashMap<String, String> notice = rawNotices.get(position);
        selectedNewsNum = notice.get("NewsNum");

        String has = notice.get("HasAffix");
        // Any value other than "1", including a missing field, counts as no attachment.
        int hasAffix = (has != null && has.equals("1")) ? 1 : 0;

        openDetail(hasAffix);
    }
}
