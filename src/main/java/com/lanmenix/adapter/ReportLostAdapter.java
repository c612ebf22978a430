/*
 * List adapter for cards that can be reported lost or unreported. SimpleAdapter binds each row's
 * fields, then the row's button gets its label from the CardStatusNum value. Clicks on the button
 * pass the row index to the listener given by the caller.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.lanmenix.interfaces.OnAdapterBtnClickedListener;
import com.lanmenix.scp50.R;

import java.util.List;
import java.util.Map;

public class ReportLostAdapter extends SimpleAdapter implements View.OnClickListener
{
    private Context context;
    private List<? extends Map<String, ?>> data;
    private OnAdapterBtnClickedListener listener;

    public ReportLostAdapter(Context context, List<? extends Map<String, ?>> data,
                             int resource, String[] from, int[] to, OnAdapterBtnClickedListener listener)
    {
        super(context, data, resource, from, to);
        this.context = context;
        this.listener = listener;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        // Each row map must hold CardStatusNum as a String; a null value makes equals in
        // setBtnText throw.
        String status = (String) data.get(position).get("CardStatusNum");
        Button btn = view.findViewById(R.id.report_lost_item_btn);
        setBtnText(status, btn);
        // The tag and listener are set again on every getView call, so a recycled button reports
        // its current row.
        btn.setTag(position);
        btn.setOnClickListener(this);
        return view;
    }

    private void setBtnText(String status, Button btn)
    {
        // The value "1" gets the report_lost label, and any other value gets report_unlost.
        if (status.equals("1"))
            btn.setText(context.getString(R.string.report_lost));
        else
            btn.setText(context.getString(R.string.report_unlost));
    }

    @Override
    public void onClick(View view)
    {
        // The row index comes from the button's tag, and the listener passed to the constructor
        // must not be null.
        listener.onAdapterBtnClicked((int) view.getTag());
    }
}
