/*
 * Shows a grid of function shortcuts. buildMenuItems turns string labels and matching drawable
 * icons into name/icon maps, and onCreate binds that list to the GridView through MenuGridAdapter.
 * Taps go to a MenuItemClickListener that shares the ServerRequest used to set the title.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.lanmenix.adapter.MenuGridAdapter;
import com.lanmenix.util.MenuItemClickListener;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllItem extends Activity {

    /**
     * Builds ten entries in display order from the parallel arrays items and itemIcons, so index i
     * of one must match index i of the other. Adding a label needs an icon at the same index, or
     * the loop reads past itemIcons. The last two slots carry an empty name and icon 0, so entry 8
     * becomes ItemName "" and Icon "0".
     */
    private ArrayList<HashMap<String, String>> buildMenuItems() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        String[] items = new String[10];
        items[0] = getString(R.string.balance_query);
        items[1] = getString(R.string.bank_card);
        items[2] = getString(R.string.report_lost_or_uncoupling);
        items[3] = getString(R.string.payment);
        items[4] = getString(R.string.pick_card);
        items[5] = getString(R.string.message_center);
        items[6] = getString(R.string.modify_alias);
        items[7] = getString(R.string.my_advice);
        items[8] = "";
        items[9] = "";
        int[] itemIcons = {R.drawable.wallet_manager,
                R.drawable.bank_card,
                R.drawable.report_lost_icon,
                R.drawable.pay_small,
                R.drawable.pick_card,
                R.drawable.message_center,
                R.drawable.modify_name,
                R.drawable.question,
                0, 0};
        for (int i = 0; i < items.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("ItemName", items[i]);
            // The resource id is stored as its decimal string because the map holds only String
            // values.
            item.put("Icon", "" + itemIcons[i]);
            list.add(item);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_item);

        ServerRequest requester = new ServerRequest(this);
        requester.setTitle(getString(R.string.more_function));

        GridView gridView = (GridView) findViewById(R.id.all_item_grid);
        // The key array and view id array are matched by position: ItemName fills home_item_name
        // and Icon fills home_item_icon.
        gridView.setAdapter(new MenuGridAdapter(this, buildMenuItems(),
                R.layout.home_item, new String[]{"ItemName", "Icon"},
                new int[]{R.id.home_item_name, R.id.home_item_icon}));
        gridView.setOnItemClickListener(new MenuItemClickListener(this, requester));
    }
}
