/*
 * Shows top-up packages as selectable rows and tracks selection in a map from package to flag.
 * setSelected keeps only one entry and refreshes; getView puts false for any package it draws that
 * has no entry, then marks the row selected from the map. Replacing the list with setPackages
 * drops all selection.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;

import app.model.PackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PackageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PackageInfo> packages;
	/**
	 * After setSelected, at most one entry is true, since getView only ever adds false entries.
	 * getSelectedMap hands out this same map, so callers see and can change the live state.
	 */
	private Map<PackageInfo, Boolean> selectedMap = new HashMap<PackageInfo, Boolean>();

	public PackageAdapter(Context context, ArrayList<PackageInfo> packages) {
		this.context = context;
		this.packages = packages;
	}

	public PackageInfo getPackage(int index) {
		return packages.get(index);
	}

	public Map<PackageInfo, Boolean> getSelectedMap() {
		return selectedMap;
	}

	public void setSelected(PackageInfo info,boolean selected) {
		selectedMap.clear();
		selectedMap.put(info, selected);
		this.notifyDataSetChanged();
	}
	
	public void setPackages(ArrayList<PackageInfo> packages) {
		this.packages = packages;
		selectedMap.clear();// 清空被选元素
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.packages.size();
	}

	public Object getItem(int position) {
		return getPackage(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					LayoutRes.package_item, null);
			holder = new ViewHolder();
			holder.countView = (TextView) convertView
					.findViewById(ViewIds.package_count_txt);
			holder.packageLayout = (LinearLayout) convertView
					.findViewById(ViewIds.current_package_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackageInfo pack = packages.get(position);
		// Filling a missing entry with false before reading keeps the Boolean unboxing in the
		// check below from meeting null.
		if (!selectedMap.containsKey(pack)) {
			selectedMap.put(pack, false);
		}
		if (selectedMap.get(pack)) {
			holder.packageLayout.setSelected(true);
		} else {
			holder.packageLayout.setSelected(false);
		}
		// An index of -1 shows the "other" label instead of a price.
		if (pack.index == -1) {
			holder.countView.setText(StringResIds.other);
		} else {
			// Example: an amount of 50 shows "50" followed by the yuan1 string.
			holder.countView.setText(pack.amount + context.getString(StringResIds.yuan1));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView countView;
		LinearLayout packageLayout;
	}
}
