/*
 * Shows a grid whose adapter position 0 is a header view and whose position i is record i-1. A
 * span lookup, installed when the adapter is attached, makes the header fill a whole row. A click
 * on a cell reports that record's index to the listener given through setOnRecordClickListener.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.interfaces.OnAdapterBtnClickedListener;
import com.lanmenix.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 考勤月视图：第0项为整行的汇总头，其后每条记录一格（显示"Name"），点击第i格回调onAdapterBtnClicked(i)。
 */
public class EventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_RECORD = 1;

    private final Context context;
    private final ArrayList<HashMap<String, String>> records;
    private final View header;
    private OnAdapterBtnClickedListener listener;

    public EventListAdapter(Context context, ArrayList<String> dates, ArrayList<HashMap<String, String>> records,
                            View header) {
        this.context = context;
        this.records = records;
        this.header = header;
    }

    public void setOnRecordClickListener(OnAdapterBtnClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_RECORD;
    }

    @Override
    public int getItemCount() {
        // One extra slot is kept for the header, so an empty record list still shows the header.
        return records.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The RecyclerView must already have a GridLayoutManager when the adapter is attached, or
        // this cast or the next call throws.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 spans, position 0 takes all 4 and each record takes 1, so the header sits
                // alone on its row.
                return position == 0 ? manager.getSpanCount() : 1;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Every header holder wraps the single view passed to the constructor.
            return new RecyclerView.ViewHolder(header) { };
        }
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        // Cells fill their span's width and are 48dp high.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppHelper.dpToPx(context, 48)));
        return new RecyclerView.ViewHolder(cell) { };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The header's content is left as it was passed in.
        if (position == 0) {
            return;
        }
        ((TextView) holder.itemView).setText(records.get(position - 1).get("Name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time instead of using the bound one, so the
                    // index stays right after items shift; subtracting one removes the header.
                    listener.onAdapterBtnClicked(holder.getAdapterPosition() - 1);
                }
            }
        });
    }
}
