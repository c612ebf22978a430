/*
 * Lets the user choose a card from the GetAccCardInfo list that helper provides, showing only each
 * card's name. A tap returns RESULT_OK with the tapped row's position under "position" and closes
 * the screen, and this activity starts no request.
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

/***
 * 二维码选择卡片Activity
 */
public class QRCard extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_card);

        ServerRequest helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.choose_card));
        ListView cardList = (ListView) findViewById(R.id.qr_card_list);
        ArrayList<HashMap<String, String>> cardArray = new ArrayList<HashMap<String, String>>();
        // The list is filled once, before the adapter is built.
        helper.fillList("GetAccCardInfo", cardArray);
        SimpleAdapter cardAdapter = new SimpleAdapter(this, cardArray, R.layout.card_list_item,
                // 对应HashMap的Key值
                new String[]{
                        // 卡名称
                        "CardName"
                },
                // 在主布局里的加载顺序
                new int[]{
                        // 卡名称
                        R.id.card_list_item_name
                });
        // ListView加载适配器
        cardList.setAdapter(cardAdapter);
        cardList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Only the index into the GetAccCardInfo list is returned, not any card field.
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }
}
