/*
 * Shows the decoded pictures of one advice in a grid and opens a PictureMagnifierDialog for a
 * tapped picture. AdviceAdapter fills it through setPics. Each cell's ImageView carries its
 * current position as its tag, which onClick uses to look up the bitmap.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmenix.popwindow.PictureMagnifierDialog;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvicePicAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<HashMap<String, Object>> pics = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;

    AdvicePicAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Copies the given entries into this adapter's own list, so later changes to the caller's list
     * don't alter the grid; null empties it.
     */
    void setPics(ArrayList<HashMap<String, Object>> list) {
        pics.clear();
        if (list != null) {
            pics.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pics.size();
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
        View view;
        ImageView picView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.advice_pics_item, parent, false);
            picView = view.findViewById(R.id.advice_pics_item_pic);
            picView.setOnClickListener(this);
            // The row's tag holds the ImageView, while the ImageView's own tag is overwritten with
            // the position below.
            view.setTag(picView);
        } else {
            view = convertView;
            picView = (ImageView) view.getTag();
        }

        HashMap<String, Object> map = pics.get(position);
        Bitmap bitmap = (Bitmap) map.get("Pic");
        // A null bitmap leaves whatever image a reused cell showed before.
        if (bitmap != null) {
            picView.setImageBitmap(bitmap);
        }
        picView.setTag(position);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that arrive after setPics emptied the list.
        if (pics.size() == 0) {
            return;
        }

        int position = (Integer) v.getTag();
        Bitmap bitmap = (Bitmap) pics.get(position).get("Pic");
        if (bitmap != null) {
            PictureMagnifierDialog dialog = new PictureMagnifierDialog(activity, bitmap);
            dialog.show();
        }
    }
}
