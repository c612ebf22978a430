/*
 * Expandable list adapter that relies on SimpleExpandableListAdapter for the groups and for
 * inflating child rows, but binds child rows itself. For each child row, every view id in childTo
 * is filled from the value under the matching childFrom key. A TextView gets the value as text,
 * and an ImageView gets a drawable resource id parsed from the string.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Manually set the ImageView inside the default expendable list item
 *
 */
public class NormalExpandableListAdapter extends SimpleExpandableListAdapter
{
    /**
     * These copies of the constructor's child arguments are what getChildView and bindView read.
     */
    private List<? extends List<? extends Map<String, ?>>> mChildData;
    private String[] mChildFrom;
    private int[] mChildTo;

    public NormalExpandableListAdapter(Context context,
                                       List<? extends Map<String, ?>> groupDataList,
                                       int groupLayout,
                                       String[] groupFrom, int[] groupTo,
                                       List<? extends List<? extends Map<String,
                                               ?>>> childDataList,
                                       int childLayout,
                                       String[] childFrom, int[] childTo)
    {
        super(context, groupDataList, groupLayout, groupFrom, groupTo,
                childDataList, childLayout, childFrom, childTo);
        mChildData = childDataList;
        mChildFrom = childFrom;
        mChildTo = childTo;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView,
                             ViewGroup parent)
    {
        View v;
        // A recycled view is reused; otherwise newChildView from the superclass inflates the child
        // layout.
        if (convertView == null)
            v = newChildView(isLastChild, parent);
        else
            v = convertView;
        bindView(v, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo);
        return v;
    }

    private void bindView(View view, Map<String, ?> data, String[] from,
                          int[] to)
    {
        // from and to are paired by index, and the loop runs over to.length, so from must be at
        // least as long as to.
        int len = to.length;
        for (int i = 0; i < len; i++)
        {
            View v = view.findViewById(to[i]);
            if (v != null)
            {
                if (v instanceof TextView)
                {
                    TextView tv = (TextView) v;
                    // The value must be a String, or the cast throws ClassCastException.
                    tv.setText((String) data.get(from[i]));
                } else if (v instanceof ImageView)
                {   //Manually set the Image
                    ImageView iv = (ImageView) v;
                    // The value must be a decimal string holding a resource id, such as
                    // String.valueOf of an R.drawable id; null or non-numeric text makes parseInt
                    // throw NumberFormatException.
                    iv.setImageResource(Integer.parseInt((String) data.get(from[i])));
                }
            }
        }
    }
}
