/*
 * Lists notices of picked-up cards for the account. onCreate binds an adapter to an empty list and
 * starts one GetCardPickNotice request built from helper's account number. On success the rows are
 * filled, each LocationName is wrapped in a message, and the list is marked loaded; on failure the
 * list shows helper's error.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PickCard extends Activity implements OnCommunicationListener {

    private LoadableListView listView;

    private ServerRequest helper;
    /**
     * Backing list shared with the adapter, so rows must be added to this same object for
     * notifyDataSetChanged to show them.
     */
    private ArrayList<HashMap<String, String>> cards;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_card);

        helper = new ServerRequest(this);

        listView = (LoadableListView) findViewById(R.id.pick_card_list);

        cards = new ArrayList<HashMap<String, String>>();
        adapter = new SimpleAdapter(this, cards, R.layout.pick_card_item,
                new String[]{
                        "Time", //交易时间
                        "CardName", //卡号
                        "PersonID", //拾遗人信息
                        "LocationName", //拾遗情况
                        "OptName", //操作
                },
                new int[]{
                        R.id.pick_card_item_time,
                        R.id.pick_card_name,
                        R.id.pick_card_id,
                        R.id.pick_card_content,
                        R.id.pick_card_opt,
                });
        helper.setTitle(getString(R.string.pick_card));
        listView.setAdapter(adapter);

        helper.startRequest(this);
    }

    @Override
    public void onSucceed(int accessId) {
        // The access id is ignored because only one request is started.
        helper.fillList("GetCardPickNotice", cards);

        for (HashMap<String, String> map : cards) {
            String address = map.get("LocationName");
            // Rewrites LocationName in place as prefix, location and suffix from string resources;
            // a missing location is concatenated as "null".
            map.put("LocationName", getString(R.string.card_pick_msg) + address + getString(R.string.get));
        }

        adapter.notifyDataSetChanged();
        listView.loadFinish();
    }

    @Override
    public void onFailed(int accessId) {
        listView.loadError(helper.getErrorMessage());
    }

    @Override
    public boolean onCommunication(int accessId) {
        // 请求消息
        String message = RequestBuilder.buildGetCardPickNotice(helper.getAccNum());
        return helper.execute("GetCardPickNotice", message);
    }

}
