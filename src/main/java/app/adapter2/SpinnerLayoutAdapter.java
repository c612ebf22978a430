/*
 * Binds SpinnerTextItem text into spinner rows from the shared spiner_item layout. Only the label
 * goes into the ViewHolder, which is set as the row's tag the first time a row is inflated and
 * read back on reuse.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.SpinnerTextItem;

import java.util.List;

public class SpinnerLayoutAdapter extends BaseAdapter {
	private List<SpinnerTextItem> items;
	private LayoutInflater inflater;

	static class ViewHolder {
		TextView label;
	}

	public void setItems(List<SpinnerTextItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public SpinnerLayoutAdapter(Context context, List<SpinnerTextItem> items) {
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
			// Passing parent with attachToRoot false applies the layout's size params without
			// adding the row, which the spinner does itself.
			convertView = inflater.inflate(LayoutRes.spiner_item, parent, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(ViewIds.spiner_txt);
			ImageView imageView = (ImageView) convertView.findViewById(ViewIds.spiner_image);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(ViewIds.spiner_layout);
			convertView.setTag(holder);
		} else {
			// A recycled convertView is expected to carry this adapter's ViewHolder as its tag; a
			// row tagged with any other object would fail this cast.
			holder = (ViewHolder) convertView.getTag();
		}
		SpinnerTextItem item = items.get(position);
		String descripStr = item.getText();
		holder.label.setText(descripStr);
		
		return convertView;
	}
}
