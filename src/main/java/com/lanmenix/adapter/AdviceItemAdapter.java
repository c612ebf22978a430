/*
 * Backs the small picture grid inside an advice row: each item is a map whose "Pic" value is a
 * Bitmap, and tapping a picture opens it enlarged in a PictureMagnifier. The list belongs to this
 * adapter and changes only through updateData, which AdviceAdapter calls with cached data or null.
 */
package com.lanmenix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmenix.popwindow.PictureMagnifier;
import com.lanmenix.scp50.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdviceItemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The adapter's own list; updateData copies entries into it, so clearing it leaves the cached
     * list intact.
     */
    private ArrayList<HashMap<String, Object>> picData;
    private Activity context;
    private LayoutInflater inflater;

    /**
     * Package-private: instances are made by AdviceAdapter, one per row view.
     */
    AdviceItemAdapter(Activity context) {
        super();
        picData = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return picData.size();
    }

    @Override
    public Object getItem(int position) {
        return picData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.advice_pics_item, parent, false);
            // The ImageView is kept as the row view's tag, while the ImageView's own tag holds the
            // position.
            holder = convertView.findViewById(R.id.advice_pics_item_pic);
            holder.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ImageView)convertView.getTag();
        }

        Bitmap bitmap = (Bitmap)picData.get(position).get("Pic");
        if (bitmap != null) {
            holder.setImageBitmap(bitmap);
        }

        // Reset at each bind so onClick reads the position this recycled view now shows.
        holder.setTag(position);
        return convertView;
    }

    void updateData(ArrayList<HashMap<String, Object>> data) {
        // Clearing first means a null argument leaves the grid empty.
        picData.clear();

        if (data != null)
            picData.addAll(data);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();
        Bitmap bitmap = (Bitmap)picData.get(position).get("Pic");
        if (bitmap != null) {
            new PictureMagnifier(context, bitmap).show();
        }
    }
}
