/*
 * Shows a list of checkbox rows. Each label comes from the map's mFrom[0] key and is placed in the
 * view with id mTo[0]. Which positions are checked is kept in mChecked, keyed by adapter position,
 * so check marks survive view recycling.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterAdapter extends RecyclerView.Adapter {

    private ArrayList<HashMap<String, String>> mData;
    private LayoutInflater mInFlater;
    private int mResource;
    private String[] mFrom;
    private int[] mTo;
    private View.OnClickListener mListener;
    /**
     * Positions never put here read as false, so every row starts unchecked.
     */
    private final SparseBooleanArray mChecked = new SparseBooleanArray();

    public FilterAdapter(Context context,
                         ArrayList<HashMap<String, String>> data,
                         int resource,
                         String[] from,
                         int[] to) {
        mData = data;
        mInFlater = LayoutInflater.from(context);
        mResource = resource;
        mFrom = from;
        mTo = to;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInFlater.inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Only the first target id is used; later entries in mTo and mFrom are ignored.
        holder.checkItem = view.findViewById(mTo[0]);
        return holder;
    }

    /**
     * The listener is applied at bind time, so rows already bound keep the previous listener until
     * they are bound again.
     */
    public void setOnClickedListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        CheckBox checkItem = viewHolder.checkItem;
        checkItem.setText(mData.get(position).get(mFrom[0]));

        checkItem.setTag(position);
        // The change listener is detached first so that restoring the saved state with setChecked
        // does not trigger it.
        checkItem.setOnCheckedChangeListener(null);
        if (mChecked.get(position)) {
            checkItem.setChecked(true);
        } else {
            checkItem.setChecked(false);
        }
        checkItem.setOnCheckedChangeListener(
                (button, isChecked) -> mChecked.put((Integer) button.getTag(), isChecked));
        checkItem.setOnClickListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkItem;

        private ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
