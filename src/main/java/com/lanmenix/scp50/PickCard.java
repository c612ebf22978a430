/*
 * Lists card pickup notices for the logged-in account. onCreate binds a SimpleAdapter to cardList
 * and hands this listener to AppHelper.startRequest. shouldAccept queries GetCardPickNotice with
 * the account number, onChange fills cardList in place from that result and refreshes the list,
 * and onSelect shows the helper's last message as the list's load error.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import app.pay.SelectionListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PickCard extends BaseActivity implements SelectionListener
{
	private LoadableListView listView;
	private ArrayList<HashMap<String, String>> cardList;
    private SimpleAdapter adapter;
    private AppHelper netHelper;


    @Override
    public void onSelect(int httpCode)
    {
        listView.loadError(netHelper.getLastMessage());
    }


    @Override
    public void onChange(int httpCode)
    {
        // Fills the same list object the adapter holds, so notifyDataSetChanged is enough;
        // assigning a new list to cardList would leave the adapter showing the old one.
        netHelper.fillRequestResult("GetCardPickNotice", cardList);

        String locationName, title;

        for (HashMap<String, String> cardItem : cardList)
        {
            locationName = cardItem.get("LocationName");
            title = getString(R.string.card_pick_msg) + locationName + getString(R.string.get);
            // LocationName is overwritten with the full sentence, so running this loop again over
            // the same entries would wrap the text a second time.
            cardItem.put("LocationName", title);
        }

        adapter.notifyDataSetChanged();
        listView.loadFinish();
    }


    @Override
    public boolean shouldAccept(int httpCode)
    {
        String accNum = DataAccess.getAccNum();

        String request = ServiceRequests.queryAccount(accNum);

        return netHelper.sendRequest("GetCardPickNotice", request);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_card);

        netHelper = new AppHelper(this);
        listView = findViewById(R.id.pick_card_list);
        cardList = new ArrayList<>();

        adapter = new SimpleAdapter(this, cardList, R.layout.pick_card_item,
                new String[]{
                        "Time", "CardName", "PersonID", "LocationName", "OptName"
                },
                new int[]{
                        R.id.pick_card_item_time,
                        R.id.pick_card_name,
                        R.id.pick_card_id,
                        R.id.pick_card_content,
                        R.id.pick_card_opt
                }
        );

		setTitleText(getString(R.string.pick_card));
		listView.setAdapter(adapter);

        netHelper.startRequest(this);
	}
}
