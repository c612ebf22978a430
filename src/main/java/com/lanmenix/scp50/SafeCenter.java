/*
 * Shows the security-center menu as a list and opens a settings screen for the tapped row.
 * onCreate fills the rows with buildItemList and binds each row's itemKey label to a text view
 * through a SimpleAdapter. It also registers itself as the click listener, so onItemClick can map
 * the tapped row's itemType to an activity.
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

/**
 *  安全中心操作
 */
public class SafeCenter extends BaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     *  服务请求
     */
    private AppHelper serverRequest;

    /**
     *  列表项
     */
    private ArrayList<HashMap<String, String>> items;

    /** 构建列表项
     *
     */
    private void buildItemList() {
        // Each row keeps its label under itemKey and a fixed type code under itemType. onItemClick
        // switches on the type rather than the position, because the pay row may be missing.
        HashMap<String, String> item1 = new HashMap<>();

        item1.put("itemKey", getString(R.string.modify_password));
        item1.put("itemType", "1");
        items.add(item1);

        HashMap<String, String> item2 = new HashMap<>();

        item2.put("itemKey", getString(R.string.security_setting));
        item2.put("itemType", "2");
        items.add(item2);

        // The pay-setting row is added only when getDeviceStatus() is not -1. Without it the
        // unlock row moves from index 3 to index 2, and tapping index 2 still opens UnlockSetting
        // through its type "4".
        if (serverRequest.getDeviceStatus() != -1) {
            HashMap<String, String> item3 = new HashMap<>();

            item3.put("itemKey", getString(R.string.pay_setting));
            item3.put("itemType", "3");
            items.add(item3);
        }

        HashMap<String, String> item4 = new HashMap<>();

        item4.put("itemKey", getString(R.string.unlock_setting));
        item4.put("itemType", "4");
        items.add(item4);
    }

    /**
     *  重载方法，创建操作
     *  @param savedInstanceState 保存实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_center);

        serverRequest = new AppHelper(this);

        setTitleText(getString(R.string.safe_center));

        ListView safeCenterList = findViewById(R.id.safe_center_list);

        // items must exist before buildItemList appends to it, and it is kept as a field so
        // onItemClick can read the tapped row.
        items = new ArrayList<>();
        buildItemList();
        String[] from = {"itemKey"};
        int[] to = {R.id.safe_center_item_text};
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.safe_center_item,
                from, to);

        safeCenterList.setAdapter(adapter);
        safeCenterList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position indexes items directly, since the adapter shows the rows in list
        // order.
        String itemType = items.get(i).get("itemType");
        if (itemType == null) {
            return;
        }

        Intent intent = null;

        switch (itemType) {
            case "1":
                intent = new Intent(this, ModifyPassword.class);
                break;
            case "2":
                intent = new Intent(this, PasswordProtect.class);
                break;
            case "3":
                intent = new Intent(this, PaySetting.class);
                break;
            case "4":
                intent = new Intent(this, UnlockSetting.class);
                break;
        }
        // A type outside "1" to "4" leaves intent null, so the tap is ignored.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
