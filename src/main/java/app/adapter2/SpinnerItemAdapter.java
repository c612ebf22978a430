/*
 * Shows the text of each PopupItem in spinner rows built from the spiner_item layout, with the
 * label kept in a ViewHolder on the row's tag. Unlike PopupItemAdapter, it passes item.text to
 * setText with no null check.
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

import app.model.PopupItem;

import java.util.ArrayList;

public class SpinnerItemAdapter extends BaseAdapter {
	private ArrayList<PopupItem> items;
	private LayoutInflater inflater;

	static class ViewHolder {
		TextView label;
	}

	public void setItems(ArrayList<PopupItem> items) {
		// The list is held by reference: setItems and the constructor both keep the caller's list,
		// and getCount reads its size on each call.
		this.items = items;
		this.notifyDataSetChanged();
	}

	public SpinnerItemAdapter(Context context, ArrayList<PopupItem> items) {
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
			convertView = inflater.inflate(LayoutRes.spiner_item, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(ViewIds.spiner_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PopupItem item = items.get(position);
		holder.label.setText(item.text);
		return convertView;
	}
}
