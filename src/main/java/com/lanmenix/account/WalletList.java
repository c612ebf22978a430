/*
 * Loads the user's wallets from the server into a list that is already bound to the adapter, then
 * opens AccountBalance for the tapped wallet. helper.loadData leads to onCommunication, which
 * makes the GetWalletMoney request. onSucceed then fills walletList in place and sets an icon for
 * each row, and onFailed shows the helper's last error in the list.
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
import java.util.Set;

public class WalletList extends Activity implements AdapterView.OnItemClickListener, OnCommunicationListener {
    private ServerRequest helper;
    private LoadableListView walletListView;
    private ArrayList<HashMap<String, String>> walletList;
    private SimpleAdapter walletAdapter;

    /**
     * fillList writes into the same list instance the adapter holds, so notifyDataSetChanged is
     * enough to redraw and walletList must not be replaced.
     */
    private void refreshWallets() {
        helper.fillList("GetWalletMoney", walletList);
        for (HashMap<String, String> itemMap : walletList) {
            // A CardAccNum of "0" picks the main-card icon and any other value picks the vice-card
            // icon. The value is stored as a resource id string, which SimpleAdapter binds to the
            // ImageView. A row without CardAccNum would throw here.
            if (itemMap.get("CardAccNum").equals("0")) {
                itemMap.put("Icon", "" + R.drawable.main_card_wallet_icon);
            } else {
                itemMap.put("Icon", "" + R.drawable.vice_card_wallet_icon);
            }
        }
        walletAdapter.notifyDataSetChanged();
        walletListView.loadFinish();
    }

    @Override
    public void onSucceed(int requestCode) {
        refreshWallets();
    }

    @Override
    public void onFailed(int requestCode) {
        walletListView.loadError(helper.getLastError());
    }

    @Override
    public boolean onCommunication(int requestCode) {
        String postParams = RequestBuilder.getWalletMoney(helper.getUserCode());
        return helper.request("GetWalletMoney", postParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_list);
        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.choose_wallet));
        walletListView = (LoadableListView) findViewById(R.id.wallet_list_view);
        walletList = new ArrayList<>();
        walletAdapter = new SimpleAdapter(this, walletList, R.layout.wallet_list_item,
                new String[]{"Icon", "WalletName", "CardName"},
                new int[]{R.id.wallet_list_item_icon, R.id.wallet_list_item_wallet, R.id.wallet_list_item_card});
        walletListView.setAdapter(walletAdapter);
        // Starts the request; the list stays empty until onSucceed runs.
        helper.loadData(this);
        walletListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies every string entry of the tapped row into the extras, so AccountBalance receives
        // the wallet's fields as they came from the server.
        Intent intent = new Intent(this, AccountBalance.class);

        HashMap<String, String> itemMap = walletList.get(position);
        Bundle bundle = new Bundle();
        Set<String> keys = itemMap.keySet();
        for (String key : keys) {
            bundle.putString(key, itemMap.get(key));
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
