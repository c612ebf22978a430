/*
 * Backs a picture-picker grid of up to nine bitmaps, with a trailing add cell while fewer than
 * nine are present. Each picture cell shows a delete button tagged with its position. A tap on
 * that button passes the position to the TimeoutListener's onTimeout.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.pay.TimeoutListener;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<Bitmap> pics;
    private LayoutInflater inflater;
    private TimeoutListener listener;

    public PicGridAdapter(Context context, ArrayList<Bitmap> list,
                          TimeoutListener timeoutListener) {
        pics = list;
        inflater = LayoutInflater.from(context);
        listener = timeoutListener;
    }

    @Override
    public int getCount() {
        int size = pics.size();
        // Example: 3 pictures give 4 cells, with the add cell at position 3, while 9 pictures give
        // 9 cells and no add cell.
        return size == 9 ? 9 : size + 1;
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 缓存View
        PicHolder holder;
        View view;
        if (convertView == null) {
            holder = new PicHolder();
            view = inflater.inflate(R.layout.make_advice_pics_item,
                    parent, false);
            holder.picView = view.findViewById(R.id.make_advice_pics_item_pic);
            holder.deleteButton = view.findViewById(R.id.make_advice_pics_item_delete);
            holder.deleteButton.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PicHolder) view.getTag();
        }

        // The add cell hides the delete button, so a reused picture cell can't show one there. A
        // picture cell tags its button with the current position for onClick.
        if (position == pics.size()) {   // 添加图片项
            holder.picView.setImageResource(R.drawable.add_picture);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = pics.get(position);
            // A null bitmap leaves the reused cell's previous image, button and tag unchanged.
            if (bitmap != null) {
                holder.picView.setImageBitmap(bitmap);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setTag(position);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the delete button's tag set in getView.
        int position = (Integer) v.getTag();
        listener.onTimeout(position);
    }

    private static class PicHolder {
        ImageView picView;
        ImageButton deleteButton;
    }
}
