/*
 * Renders each ElectricRate as a card showing its rate and hint, with the card background chosen
 * by status. Rows are reused through convertView, and child views come from CachedViewHolder's
 * per-row cache.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.DrawableRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.ElectricRate;

/**
 * Rows for ElectricRate items. Child views are found through CachedViewHolder, so that cache
 * owns the row view's tag.
 */
public class ElectricPackageAdapter extends BaseListAdapter<ElectricRate> {

	public ElectricPackageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, LayoutRes.item_ele_model, null);
		}
		LinearLayout layout_item = CachedViewHolder.findCachedView(convertView, ViewIds.item_ele_layout);
		TextView tv_rate = CachedViewHolder.findCachedView(convertView, ViewIds.item_ele_rate);
		TextView tv_rate_hint = CachedViewHolder.findCachedView(convertView,ViewIds.item_ele_rate_hint);
		ElectricRate electricPackage = getItem(position);
		tv_rate_hint.setText(electricPackage.getHint());
		// Status "0" picks the chosen-card image; any other status string, such as "1", gets the
		// unchosen drawable. Both branches set a background so a reused row never keeps the
		// previous item's look.
		if (electricPackage.getStatus().equals("0")) {
			layout_item.setBackgroundResource(ImageRes.card_package_chosed);
		} else {
			layout_item.setBackgroundResource(DrawableRes.card_pakeage_unchoased);
		}
		tv_rate.setText(electricPackage.getRate());
		return convertView;
	}

}
