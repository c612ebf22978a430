/*
 * Binds AppointmentItem rows into one shared row layout, choosing the icon and text colour from
 * the item's status under a display mode fixed at construction. getView reuses or inflates the row
 * and looks up the icon, label and background container. It then applies the mode-specific title
 * and look, and last the background picked by the item's own background code.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.ColorRes;
import app.drawable.DrawableRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.core.base.model.AppointmentItem;

public class AppointmentAdapter extends BaseListAdapter<AppointmentItem> {
    /**
     * Display mode: 0 and 1 read getTitle and getStatus, each with its own icon pair, and 2 reads
     * getWaterTitle and getWaterStatus. Any other value skips the title and icon step entirely.
     */
    private int viewType = 0;

    public AppointmentAdapter(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent when nothing is recycled; a reused row keeps its earlier
            // icon, text and colour until the steps below overwrite them.
            convertView = View.inflate(context,
                    LayoutRes.item_appointment_layout, null);
        }
        ImageView icon = (ImageView) CachedViewHolder.findCachedView(
                convertView, ViewIds.item_appoint_icon);
        TextView name = (TextView) CachedViewHolder.findCachedView(
                convertView, ViewIds.item_appoint_name);
        LinearLayout bgLayout = (LinearLayout) CachedViewHolder.findCachedView(
                convertView, ViewIds.item_appointment_layout);

        AppointmentItem item = getItem(position);
        switch (viewType) {
            case 0:
                name.setText(item.getTitle());
                // Only status 0 counts as the default state; every nonzero status, not just 1,
                // gets the using icon and the txt_three colour.
                if (item.getStatus() == 0) {
                    icon.setImageResource(ImageRes.appoint_water_deafult);
                    name.setTextColor(context.getResources().getColor(
                            ColorRes.base_color));
                } else {
                    icon.setImageResource(ImageRes.appoint_water_using);
                    name.setTextColor(context.getResources().getColor(
                            ColorRes.txt_three));
                }
                break;
            case 1:
                name.setText(item.getTitle());
                if (item.getStatus() == 0) {
                    icon.setImageResource(ImageRes.appoint_washing_deafult);
                    name.setTextColor(context.getResources().getColor(
                            ColorRes.base_color));
                } else {
                    icon.setImageResource(ImageRes.appoint_washing_using);
                    name.setTextColor(context.getResources().getColor(
                            ColorRes.txt_three));
                }
                break;

            case 2:
                // Water mode reverses the mapping used by modes 0 and 1: water status 0 shows the
                // using icon and 1 shows the default icon, the same rule WaterAppointAdapter
                // applies to getState.
                name.setText(item.getWaterTitle());
                switch (item.getWaterStatus()) {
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
                break;
            default:
                break;
        }

        // Runs in every mode after the title step; background codes other than 0 and 1 leave the
        // container's current background as it was.
        switch (item.getBackground()) {
            case 0:
                bgLayout.setBackgroundResource(DrawableRes.bath_chose_bg_default);
                break;
            case 1:
                bgLayout.setBackgroundResource(DrawableRes.bath_chose_bg_appointment);
                break;
            default:
                break;
        }

        return convertView;
    }
}
