package com.lanmenix.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The all-services grid's adapter: each item's name and icon (a drawable id as text) bound by SimpleAdapter.
 */
public class MenuGridAdapter extends SimpleAdapter {

    public MenuGridAdapter(Context context, ArrayList<HashMap<String, String>> items, int resource,
                           String[] from, int[] to) {
        super(context, items, resource, from, to);
    }
}
