/*
 * Feeds OrderItem labels into spinner rows, holding a single TextView per row in a ViewHolder kept
 * as the view's tag. setItems swaps the list and refreshes. The list passed to the constructor or
 * to setItems is held by reference, so changes to it show after the next refresh.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.OrderItem;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {
	private ArrayList<OrderItem> items;
	private LayoutInflater inflater;

	static class ViewHolder {
		TextView label;
	}

	public void setItems(ArrayList<OrderItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public SpinnerAdapter(Context context, ArrayList<OrderItem> items) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the layout's own size params
			// while letting the spinner add the row itself.
			convertView = inflater.inflate(LayoutRes.spiner_item, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(ViewIds.spiner_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItem item = items.get(position);
		holder.label.setText(item.label);
		return convertView;
	}
}
