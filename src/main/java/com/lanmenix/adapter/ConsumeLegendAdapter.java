/*
 * Binds chart legend rows through SimpleAdapter and fills each row's color swatch with the entry
 * at the same index in the chart_colors array.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanmenix.scp50.R;

import java.util.List;
import java.util.Map;

public class ConsumeLegendAdapter extends SimpleAdapter {
  private Context mContext;

  public ConsumeLegendAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
    String[] from, int[] to) {
    super(context, data, resource, from, to);

    mContext = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);

    TextView colorView = (TextView) view.findViewById(R.id.consume_sum_item_color);

    int[] colors = mContext.getResources().getIntArray(R.array.chart_colors);

    // The list must have no more rows than chart_colors has entries, or this index throws
    // ArrayIndexOutOfBoundsException.
    colorView.setBackgroundColor(colors[position]);

    return view;
  }
}
