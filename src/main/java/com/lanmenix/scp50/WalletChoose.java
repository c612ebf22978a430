/*
 * Shows a list of wallets taken from a stored request result and hands the tapped row's index back
 * to the caller. The caller names the result with the "Type" extra. loadWalletList turns that
 * result into rows and adds the login unit to each row. The adapter binds card name, wallet name
 * and money to each list item. A tap ends the screen with RESULT_OK and a "position" extra, which
 * the caller maps onto its own list.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletChoose extends BaseActivity implements AdapterView.OnItemClickListener {
    private AppHelper appHelper;
    private String walletType;

    /**
     * Builds the rows from the stored result named by walletType. The "Unit" field of the stored
     * AccountLogin result is copied into every row, so all rows share one unit value.
     */
    private ArrayList<HashMap<String, String>> loadWalletList() {
        ArrayList<HashMap<String, String>> map = new ArrayList<>();
        appHelper.fillRequestResult(walletType, map);
        String unit = appHelper.getResultField("AccountLogin", "Unit");
        for (HashMap<String, String> hashMap: map) {
            hashMap.put("Unit", unit);
        }
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_choose);

        appHelper = new AppHelper(this);
        setTitleText(getString(R.string.choose_wallet));
        Intent intent = getIntent();
        // Names the stored result to list, for example "GetTransferOutWallet". loadWalletList
        // needs it, so it must be read before the adapter is built.
        walletType = intent.getStringExtra("Type");

        ListView listView = (ListView) findViewById(R.id.wallet_choose_list);
        SimpleAdapter adapter = new SimpleAdapter(
                this, loadWalletList(), R.layout.balance_list_item,
                new String[]{"CardName", "WalletName", "WalletMoney"},
                new int[]{
                        R.id.balance_list_item_card_name,
                        R.id.balance_list_item_wallet_name,
                        R.id.balance_list_item_money
                }
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
