/*
 * Renders washing modes as rows with a name, price per duration, a description and an icon picked
 * by mode type. Rows reuse convertView and fetch their children from CachedViewHolder.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.model.SelectedModel;

public class WashingModelAdapter extends BaseListAdapter<SelectedModel> {

	public WashingModelAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, LayoutRes.item_washing_model, null);
		}
		SelectedModel selectedModel = getItem(position);
		ImageView iv_model = CachedViewHolder.findCachedView(convertView,
				ViewIds.model_icon);
		TextView tv_model_name = CachedViewHolder.findCachedView(convertView,
				ViewIds.model_name);
		TextView tv_count = CachedViewHolder.findCachedView(convertView,
				ViewIds.model_count);
		TextView tv_model_ps = CachedViewHolder.findCachedView(convertView,
				ViewIds.model_ps);
		// A null item leaves the row's views as they are.
		if (selectedModel != null) {
			tv_model_name.setText(selectedModel.getName());
			// Price is divided by 1000 as a float and time by 60 as an integer, so price "2500"
			// and time "150" show "2.5元/2分钟"; non-numeric strings make parseFloat or parseInt
			// throw NumberFormatException.
			tv_count.setText(Float.parseFloat(selectedModel.getPrice()) / 1000
					+ "元/" + Integer.parseInt(selectedModel.getTime()) / 60
					+ "分钟");
			tv_model_ps.setText(selectedModel.getDescription());
			int type = selectedModel.getType();
			int resId = -1;
			// Types 33 to 36 each pick an icon; any other type keeps resId at -1 and leaves the
			// ImageView as it is.
			switch (type) {
			case 33:
				resId = ImageRes.model_standard;
				break;
			case 34:
				resId = ImageRes.model_quick;
				break;
			case 35:
				resId = ImageRes.model_clear;
				break;
			case 36:
				resId = ImageRes.model_big;
				break;
			}
			if (resId != -1) {
				iv_model.setImageResource(resId);
			}
		}
		return convertView;
	}
}
