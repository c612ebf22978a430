/*
 * Shows one text line per OrderItem in a popup list row, using the item's label or, when the label
 * is null, its default label.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.OrderItem;

public class PopListAdapter extends BaseListAdapter<OrderItem> {

    public PopListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, LayoutRes.pop_listview_item,
                    null);
        }
        TextView name = (TextView) CachedViewHolder.findCachedView(
                convertView, ViewIds.pop_list_item_name);
        OrderItem item = getItem(position);
        // Only null falls back to the default; an empty label is shown as empty text.
        if (item.label == null) {
            name.setText(item.defaultLabel);
        } else {
            name.setText(item.label);
        }
        return convertView;
    }

}
