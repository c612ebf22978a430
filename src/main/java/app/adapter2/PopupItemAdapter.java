/*
 * Shows each PopupItem's text in a popup list row, reusing convertView and looking up the label
 * through CachedViewHolder. Items come from setItems in BaseListAdapter; until then getCount
 * reports zero rows.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.PopupItem;

public class PopupItemAdapter extends BaseListAdapter<PopupItem> {

	public PopupItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The same pop_listview_item layout and label id also serve PopupStringAdapter.
			convertView = View.inflate(this.context,LayoutRes.pop_listview_item,null);
		}
		TextView tv_name = CachedViewHolder.findCachedView(convertView,
				ViewIds.pop_list_item_name);
		PopupItem item = getItem(position);
		// setText runs with the item's text for non-null text. A null text clears the TextView.
		if (item.text != null) {
			tv_name.setText(item.text);
		} else {
			tv_name.setText("");
		}
		return convertView;
	}

}
