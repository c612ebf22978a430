/*
 * Bottom-anchored dialog that lists rows of string maps through a SimpleAdapter, with a title and
 * a cancel button. In each row, the value under each from key fills the view with the matching to
 * id in layoutRes. Row taps go straight to the caller's OnItemClickListener.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private String title;
    private String[] fromKeys;
    private int layoutRes;
    private int[] toViewIds;
    /**
     * Example: from = {"name"} with to holding one TextView id puts each map's "name" value into
     * that view in its row.
     */
    private ArrayList<HashMap<String, String>> items;
    private AdapterView.OnItemClickListener itemClickListener;

    public ChooseDialog(Context context, String title, int layoutId,
                        ArrayList<HashMap<String, String>> items, String[] from, int[] to,
                        AdapterView.OnItemClickListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        layoutRes = layoutId;
        this.items = items;
        fromKeys = from;
        toViewIds = to;
        itemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // cancel() rather than dismiss(), so any OnCancelListener set on the dialog also runs.
        cancel();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.choose_dialog);
        window.setWindowAnimations(R.style.bottom_appearance);
        ImageButton cancelButton = window.findViewById(R.id.choose_dialog_cancel);
        ListView listView = window.findViewById(R.id.choose_dialog_list);
        TextView dialogTitle = window.findViewById(R.id.choose_dialog_title);
        dialogTitle.setText(title);
        listView.setAdapter(new SimpleAdapter(context, items, layoutRes, fromKeys, toViewIds));
        // A row tap does not close the dialog by itself; the listener has to dismiss it when
        // needed.
        listView.setOnItemClickListener(itemClickListener);
        cancelButton.setOnClickListener(this);
    }
}
