/*
 * Holds a generic item list and context for ListView adapters; subclasses supply getView and read
 * rows through getItem, while setItems swaps the list and refreshes the view.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = null;
	protected Context context = null;

	public BaseListAdapter(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<T> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to a list before setItems is
		// called.
		return items == null ? 0 : items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
