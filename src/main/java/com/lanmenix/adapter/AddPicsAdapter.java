/*
 * Shows the picked bitmaps in a grid plus a trailing "add picture" cell, each picture with its own
 * delete button. The delete button carries its row position as a tag, and a click hands that
 * position to the OnPicDeletedListener; changing the list and refreshing the grid are left to the
 * listener.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmenix.interfaces.OnPicDeletedListener;
import com.lanmenix.scp50.R;

import java.util.ArrayList;

public class AddPicsAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<Bitmap> picData;
    private LayoutInflater inflater;
    private OnPicDeletedListener listener;

    private class ViewHolder {
        ImageView pic;
        ImageButton delete;
    }

    public AddPicsAdapter(Context context, ArrayList<Bitmap> data, OnPicDeletedListener listener) {
        super();
        picData = data;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One extra slot for the add button unless nine pictures are present
        int count = picData.size();
        // For example, 3 pictures give 4 cells, the last being the add cell, while 9 pictures give
        // 9 cells and no add cell.
        if (count == 9)
            return 9;
        return count + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for picture positions; the add cell has no entry in the list.
        return picData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.make_advice_pics_item, parent,
                    false);
            holder.pic = convertView.findViewById(R.id.make_advice_pics_item_pic);
            holder.delete = convertView.findViewById(R.id.make_advice_pics_item_delete);
            // One listener serves every delete button; the row is told apart by the button's tag.
            holder.delete.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position one past the last picture is the add cell, whose delete button is hidden.
        if (position == picData.size()) {
            holder.pic.setImageResource(R.drawable.add_picture);
            holder.delete.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = picData.get(position);
            if (bitmap != null) {
                holder.pic.setImageBitmap(bitmap);
                holder.delete.setVisibility(View.VISIBLE);

                // The tag is set at each bind because a recycled view can move to another
                // position.
                holder.delete.setTag(position);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The position is the one stored at the last bind of this button.
        int position = (int)v.getTag();
        listener.onPicDeleted(position);
    }
}
