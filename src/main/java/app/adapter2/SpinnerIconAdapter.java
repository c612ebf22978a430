/*
 * Fills spinner rows with each SpinnerIconItem's text, sharing the spiner_item layout with the
 * other spinner adapters. The icon view is looked up and kept in the holder but hidden on every
 * bind, so rows show text only, whatever the item holds.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.SpinnerIconItem;

import java.util.List;

public class SpinnerIconAdapter extends BaseAdapter {
	private List<SpinnerIconItem> items;
	private LayoutInflater inflater;

	static class ViewHolder {
		TextView label;
		ImageView icon;
	}

	/**
	 * Replaces the held list and calls notifyDataSetChanged so the spinner redraws with the new
	 * count.
	 */
	public void setItems(List<SpinnerIconItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public SpinnerIconAdapter(Context context, List<SpinnerIconItem> items) {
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
			holder.icon = (ImageView) convertView.findViewById(ViewIds.spiner_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is set on every bind, so the row looks the same whether the view is new or
		// recycled.
		holder.icon.setVisibility(View.GONE);
		String descripStr = items.get(position).getText();
		
		holder.label.setText(descripStr);

		return convertView;
	}
}
