/*
 * Shows the recharge types as a single-choice list of checkboxes, each labelled with the
 * "TypeName" entry of its map. The adapter holds the one chosen position itself and redraws every
 * row from it, so a recycled checkbox never keeps a check from its earlier row. A click that
 * leaves a box checked records that row and passes its position to the StateListener, and every
 * click then refreshes the whole list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lanmenix.smartandroid_standard.R;

import app.pay.StateListener;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: RechargeCashierAdapter
 * @Description: 充值类型列表显示Adapter
 * - 包含以下标签：
 * - recharge_cashier_item.xml：{@link R.id#recharge_cashier_item_money}
 */

public class RechargeCashierAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private StateListener listener;
    private List<Map<String, String>> items;
    /**
     * -1 matches no row, so every row is drawn unchecked until the first click picks one.
     */
    private int selectedPosition = -1;

    public RechargeCashierAdapter(Context context, List<Map<String, String>> items, StateListener listener) {
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        private CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.recharge_cashier_item, parent, false);
            viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.recharge_cashier_item_money);
            convertView.setTag(viewholder);
            // The click listener is attached once for each inflated view, but the position it
            // reads comes from the tag reset on every bind, so a recycled view reports its current
            // row.
            viewholder.checkBox.setOnClickListener(this);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        viewholder.checkBox.setText(items.get(position).get("TypeName"));
        viewholder.checkBox.setTag(position);
        // The check state is set both ways on each bind, because a reused view still holds
        // whatever state its previous row left.
        if (position == selectedPosition) {
            viewholder.checkBox.setChecked(true);
        } else {
            viewholder.checkBox.setChecked(false);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (int) (v.getTag());
        // Tapping the box that is already selected unchecks it on screen, but selectedPosition
        // stays the same and the refresh below draws it checked again, so a click can never clear
        // the choice.
        if (((CheckBox) v).isChecked()) {
            selectedPosition = position;
            listener.onStateChange(position);
        }
        notifyDataSetChanged();
    }
}
