/*
 * Binds WaterAppointItem rows into the same appointment row layout AppointmentAdapter uses,
 * showing the item name with an icon and text colour picked from its state.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.ColorRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.core.base.model.WaterAppointItem;

public class WaterAppointAdapter extends BaseListAdapter<WaterAppointItem> {

    public WaterAppointAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent when no recycled row is available; the lookups below then
            // run on either the new or the reused row.
            convertView = View.inflate(context,
                    LayoutRes.item_appointment_layout, null);
        }
        ImageView icon = (ImageView) CachedViewHolder.findCachedView(
                convertView, ViewIds.item_appoint_icon);
        TextView name = (TextView) CachedViewHolder.findCachedView(
                convertView, ViewIds.item_appoint_name);
        LinearLayout bgLayout = (LinearLayout) CachedViewHolder.findCachedView(
                convertView, ViewIds.item_appointment_layout);
        WaterAppointItem item = getItem(position);
        name.setText(item.getName());
        // State 0 gets the using icon and txt_three colour, and state 1 gets the default icon and
        // base_color, matching AppointmentAdapter's water mode. Any other state leaves the row's
        // previous icon and colour in place.
        switch (item.getState()) {
            case 0:
                icon.setImageResource(ImageRes.appoint_water_using);
                name.setTextColor(context.getResources().getColor(
                        ColorRes.txt_three));
                break;
            case 1:
                icon.setImageResource(ImageRes.appoint_water_deafult);
                name.setTextColor(context.getResources().getColor(
                        ColorRes.base_color));
                break;
            default:
                break;
        }

        return convertView;
    }
}
