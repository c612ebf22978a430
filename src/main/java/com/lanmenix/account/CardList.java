/*
 * Lists the account's cards and opens ModifyCardName for the tapped one. onResume asks requester
 * to load the list, and onCommunication sends the GetAccCardInfo request. onSucceed refills the
 * list the adapter shows, and a failure shows the error inside the list view.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardList extends Activity implements AdapterView.OnItemClickListener, OnCommunicationListener {

    private ArrayList<HashMap<String, String>> cards;
    private SimpleAdapter cardAdapter;
    private LoadableListView cardListView;
    private ServerRequest requester;

    @Override
    public void onSucceed(int requestCode) {
        // Ends the list's loading state before the data changes.
        cardListView.loadFinish();
        // Clears and refills in place because the SimpleAdapter holds this same list.
        cards.clear();
        requester.fillList("GetAccCardInfo", cards);
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(int requestCode) {
        cardListView.loadError(requester.getErrorMessage());
    }

    @Override
    public boolean onCommunication(int requestCode) {
        String requestData = RequestBuilder.buildAccCardInfo(requester.getAccNum(), "1");
        return requester.request("GetAccCardInfo", requestData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_list);

        requester = new ServerRequest(this);
        requester.setTitle(getString(R.string.choose_card));

        cardListView = (LoadableListView) findViewById(R.id.card_list_view);

        cards = new ArrayList<>();
        cardAdapter = new SimpleAdapter(this, cards, R.layout.card_list_item,
                new String[]{"CardName"}, new int[]{R.id.card_list_item_name});
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Passes the tapped card's fields as extras under the same keys it has in the map.
        HashMap<String, String> card = cards.get(pos);
        Intent intent = new Intent(CardList.this, ModifyCardName.class);
        intent.putExtra("CardName", card.get("CardName"));
        intent.putExtra("CardAccNum", card.get("CardAccNum"));
        intent.putExtra("MainOrVice", card.get("MainOrVice"));
        intent.putExtra("CardStatus", card.get("CardStatus"));
        intent.putExtra("CardType", card.get("CardType"));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns, so a renamed card shows its new name.
        requester.loadList(this);
    }
}
