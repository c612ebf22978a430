/*
 * Wraps a ListPopupWindow attached to anchor whose rows show each option's "Date" entry.
 * Construction only configures the popup; show and close then display and dismiss it, and row
 * clicks go to the listener.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;

import com.lanmenix.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 挂在anchor下方的下拉列表，每行显示"Date"，宽度单位为dp。
 */
public class DropdownPopup {
    private final ListPopupWindow popup;

    public DropdownPopup(Context context, ArrayList<HashMap<String, String>> options, View anchor,
                         AdapterView.OnItemClickListener listener, int widthDp) {
        popup = new ListPopupWindow(context);
        // Only the "Date" entry of each map is bound. A map without it gives an empty row, and any
        // other entries are ignored.
        popup.setAdapter(new SimpleAdapter(context, options, android.R.layout.simple_list_item_1,
                new String[]{"Date"}, new int[]{android.R.id.text1}));
        popup.setAnchorView(anchor);
        // The width in dp is converted to pixels through AppHelper.dpToPx. Height is left to the
        // popup's default.
        popup.setWidth(AppHelper.dpToPx(context, widthDp));
        // A modal popup takes input focus, so a touch outside it closes it.
        popup.setModal(true);
        // The position the listener receives indexes into options.
        popup.setOnItemClickListener(listener);
    }

    public void show() {
        popup.show();
    }

    public void close() {
        popup.dismiss();
    }
}
