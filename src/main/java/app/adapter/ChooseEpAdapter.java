/*
 * Lists enterprises in a RecyclerView as group header rows and selectable child rows, choosing the
 * kind of row from each record's Type value. Each bind stores a child row's position as its item
 * view's tag. A click looks that record up and passes its EPID and EPName to the PairListener.
 * Group rows have no click handling.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.pay.PairListener;

import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseEpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> items;

    private PairListener listener;

    public ChooseEpAdapter(Context context, ArrayList<HashMap<String, String>> items, PairListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private GroupViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.choose_ep_item_group_name);
        }
    }

    /**
     * Non-static so that clicks can read the adapter's items and listener.
     */
    private class ChildViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        private TextView nameView;
        private View itemView;
        private ChildViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.choose_ep_item_child_name);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored in onBindViewHolder rather than asking the holder for its
            // adapter position.
            int pos = (Integer) v.getTag();
            HashMap<String, String> record = items.get(pos);
            String EPID = record.get("EPID");
            String name = record.get("EPName");
            listener.onPair(EPID, name);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing Type means a child row (0) and "1" means a group; any other number also yields
        // a child, because only 1 is checked. Non-numeric text makes parseInt throw
        // NumberFormatException.
        String type = items.get(position).get("Type");
        if (type == null) {
            return 0;
        } else {
            return Integer.parseInt(type);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The cast matches the holder built in onCreateViewHolder, because both use the same type
        // value for this position.
        if (type == 1) {
            ((GroupViewHolder) holder).nameView.setText(items.get(position).get("EPName"));
        } else {
            ((ChildViewHolder) holder).nameView.setText(items.get(position).get("EPName"));
            ((ChildViewHolder) holder).itemView.setTag(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.choose_ep_item_group, parent, false);
            return new GroupViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.choose_ep_item_child, parent, false);
            return new ChildViewHolder(itemView);
        }
    }
}
