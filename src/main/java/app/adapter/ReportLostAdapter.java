/*
 * Fills each card row through SimpleAdapter's normal key-to-view binding and then sets up the
 * row's button. The button's label depends on the row's "CardStatusNum" value. A click on the
 * button passes the row position to the ProgressListener. The adapter does not change the card
 * status itself, so the list shows a new state only after the data and the view are refreshed.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.lanmenix.smartandroid_standard.R;

import app.pay.ProgressListener;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: ReportLostAdapter
 * @Description: 挂失卡片列表显示Adapter
 * - 包含以下标签：
 * - report_lost_item.xml：{@link R.id#report_lost_item_btn}
 */

public class ReportLostAdapter extends SimpleAdapter implements View.OnClickListener {

    private Context context;
    private ProgressListener listener;
    private List<? extends Map<String, ?>> items;

    public ReportLostAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to, ProgressListener listener) {
        super(context, data, resource, from, to);

        this.context = context;
        this.listener = listener;
        this.items = data;
    }

    private void updateLostButton(String state, Button lostButton) {
        // A missing status or "1" shows the report-lost text; any other value, for example "2",
        // shows the undo text.
        if (state == null || state.equals("1")) {
            lostButton.setText(context.getString(R.string.report_lost));
        } else {
            lostButton.setText(context.getString(R.string.report_unlost));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cast expects the value to be a String or absent; a value of any other type throws
        // ClassCastException.
        String state = (String) items.get(position).get("CardStatusNum");
        Button lostButton = view.findViewById(R.id.report_lost_item_btn);
        updateLostButton(state, lostButton);
        // The tag and listener are set again on each bind because super.getView may return a
        // recycled view that belonged to another row.
        lostButton.setTag(position);
        lostButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int position = (int) (v.getTag());
        listener.onProgress(position);
    }
}
