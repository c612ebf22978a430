/*
 * Lists the user's cards from the card package saved on the device, then refreshes it from the
 * server on every resume. onResume starts request type 2, shouldAccept sends GetCardPackageInfo,
 * and onChange refills the same list the adapter holds, saves it back and notifies the adapter.
 * Tapping a card opens CardDetail with its EPID. Tapping the footer, which is added only when
 * CrossUseMode is not "1", opens AddEpCard, and the record button opens CPRecord.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import app.adapter.CardPackageAdapter;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CardPackage extends BaseActivity implements AdapterView.OnItemClickListener, SelectionListener, View.OnClickListener {

    private CardPackageAdapter packageAdapter;
    /**
     * The adapter holds this same list, so refreshes clear and refill it in place instead of
     * replacing it.
     */
    private ArrayList<HashMap<String, String>> cardPackages;
    private AppHelper api;

    @Override
    public void onSelect(int payType) {
        api.dismissProgressDialog();
        api.showLastMessage();
    }

    @Override
    public void onChange(int msgType) {
        api.dismissProgressDialog();
        // Clearing before filling keeps cards removed on the server from staying in the list.
        cardPackages.clear();
        api.fillRequestResult("GetCardPackageInfo", cardPackages);
        DataAccess.saveCardPackage(cardPackages);
        packageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldAccept(int msgType) {
        // msgType is ignored; every call sends the same summary request for the current account.
        String request = ServiceRequests.queryAccountSummary(DataAccess.getAccNum());
        return api.sendRequest("GetCardPackageInfo", request);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, CPRecord.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_package);
        LayoutInflater inflater = LayoutInflater.from(this);
        api = new AppHelper(this);
        setTitleText(getString(R.string.card_package));
        ListView packageList = findViewById(R.id.card_package_list);
        ImageButton record = findViewById(R.id.card_package_record);

        cardPackages = DataAccess.getCardPackage();
        packageAdapter = new CardPackageAdapter(this, cardPackages);
        packageList.setAdapter(packageAdapter);

        // 跨校区用户
        String crossUseMode = api.getResultField("GetSysParams", "CrossUseMode");
        // Cross-use mode hides the record button and skips the footer, so the add-card row is not
        // shown either.
        if (crossUseMode != null && crossUseMode.equals("1")) {
            record.setVisibility(View.GONE);
        } else {
            record.setVisibility(View.VISIBLE);
            View footer = inflater.inflate(R.layout.card_package_footer, packageList, false);
            packageList.addFooterView(footer);
        }

        packageList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // 点击的是底部的新增界面
        if (position == cardPackages.size()) {
            intent = new Intent(this, AddEpCard.class);
        } else {
            intent = new Intent(this, CardDetail.class);
            intent.putExtra("EPID", cardPackages.get(position).get("EPID"));
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the user returns from CardDetail, AddEpCard or
        // CPRecord, so the list is refetched each time.
        api.startRequestThread(this, 2);
    }
}
