/*
 * Shows plain strings in popup list rows, sharing the row layout with PopupItemAdapter. The label
 * is found via CachedViewHolder, so the row's tag holds that cache.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;

public class PopupStringAdapter extends BaseListAdapter<String> {

	public PopupStringAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, LayoutRes.pop_listview_item, null);
		}
		TextView tv_name = CachedViewHolder.findCachedView(convertView, 
				ViewIds.pop_list_item_name);
		String item = getItem(position);
		// Unlike PopupItemAdapter, the string goes to setText with no null check.
		tv_name.setText(item);
		return convertView;
	}

}
