/*
 * Lists wallets from a stored server response for the caller to pick from, and returns the tapped
 * row's position with RESULT_OK. The "Type" extra names the response to read, and every row gets
 * the money unit added for display.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletChoose extends Activity implements AdapterView.OnItemClickListener {
    private ServerRequest helper;
    /**
     * Passed straight to fillList as the response name. Callers use "GetInWalletNew" or
     * "GetTransferOutWallet".
     */
    private String walletType;//入账钱包和出账钱包

    /**
     * Copies the named response into a fresh list and adds the same "Unit" entry to every row, so
     * the adapter can bind all four columns.
     */
    private ArrayList<HashMap<String, String>> buildWalletItems() {
        ArrayList<HashMap<String, String>> walletList = new ArrayList<>();
        helper.fillList(walletType, walletList);
        String unit = helper.getMoneyUnit();
        for (HashMap<String, String> itemMap : walletList) {
            itemMap.put("Unit", unit);
        }
        return walletList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_choose);
        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.choose_wallet));
        walletType = getIntent().getStringExtra("Type");
        ListView walletList = (ListView) findViewById(R.id.wallet_choose_list);
        SimpleAdapter adapter = new SimpleAdapter(this, buildWalletItems(), R.layout.wallet_choose_item,
                new String[]{"CardName", "WalletName", "WalletMoney", "Unit"},
                new int[]{R.id.wallet_choose_item_card, R.id.wallet_choose_item_wallet,
                        R.id.wallet_choose_item_money, R.id.wallet_choose_item_unit});
        walletList.setAdapter(adapter);
        walletList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
