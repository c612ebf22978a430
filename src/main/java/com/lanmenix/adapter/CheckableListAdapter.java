/*
 * Binds a SimpleAdapter list whose rows each carry a checkbox, keeping the check states by
 * position in a SparseBooleanArray so that recycled row views show the right state. Each user
 * click stores the new state and broadcasts it together with an all-checked flag. setAllChecked
 * and clearChecks change the stored states in bulk.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 每行带勾选框的列表：勾选一行时广播"singleCheckAction"（position、isChecked，以及是否已全选isCheckAll）。
 */
public class CheckableListAdapter extends SimpleAdapter {
    private final Context context;
    private final int checkBoxId;
    private final SparseBooleanArray checks = new SparseBooleanArray();

    public CheckableListAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] from,
                                int[] to, int checkBoxId) {
        super(context, data, resource, from, to);
        this.context = context;
        this.checkBoxId = checkBoxId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final CheckBox box = (CheckBox) view.findViewById(checkBoxId);
        // The box is reset from the stored state on every bind, because convertView may still show
        // another row's box; positions never stored read as false.
        box.setChecked(checks.get(position));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked above triggers no click, so binding a row never sends a broadcast;
                // only user clicks do.
                checks.put(position, box.isChecked());
                Intent intent = new Intent("singleCheckAction");
                intent.putExtra("position", position);
                intent.putExtra("isChecked", box.isChecked());
                intent.putExtra("isCheckAll", isAllChecked());
                context.sendBroadcast(intent);
            }
        });
        return view;
    }

    private boolean isAllChecked() {
        for (int i = 0; i < getCount(); i++) {
            if (!checks.get(i)) {
                return false;
            }
        }
        // An empty list reads as not all checked; with 3 rows all stored as checked, this returns
        // true.
        return getCount() > 0;
    }

    public void clearChecks() {
        // Only the stored states change here; the visible boxes update on their next bind.
        checks.clear();
    }

    public void setAllChecked(boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            checks.put(i, checked);
        }
        notifyDataSetChanged();
    }
}
