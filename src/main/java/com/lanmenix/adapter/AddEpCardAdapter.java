/*
 * Feeds a grid of entries, each a map with "EPName" and "EPID", followed by one footer row that
 * reports loading progress. Binding an item sets its name and looks up a bitmap by EPID in an
 * in-memory LRU cache. On a miss it shows a placeholder and, if DataAccess returns a picture path,
 * starts a DecodeDataTask that decodes off the main thread, caches the bitmap and fills the
 * ImageView only if that view still carries the same position tag. The position tag on each item's
 * root view tells the click handler which entry to open in ApplyEpCard. The loading, loadFinish,
 * loadError and hideFooter methods set the footer's text and progress-bar visibility, then redraw
 * the list.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.ApplyEpCard;
import com.lanmenix.scp50.R;
import com.lanmenix.util.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AddEpCardAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list object is kept, so rows the caller appends show up after a notify call;
     * rows are read by the keys "EPName" and "EPID".
     */
    private ArrayList<HashMap<String, String>> listData;
    private Context context;
    /**
     * Bitmaps keyed by EPID, private to this adapter instance, so a new adapter starts with an
     * empty cache.
     */
    private BitmapCache cache;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOT = 1;
    /**
     * Footer state read in onBindViewHolder and changed only by the four public footer methods.
     */
    private int footBarVisibility = View.VISIBLE;
    private String footerMsg;

    private class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView msg;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.list_footer_bar);
            msg = itemView.findViewById(R.id.list_footer_msg);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pic;
        private TextView name;
        private View parent;

        ItemHolder(View itemView) {
            super(itemView);

            parent = itemView;
            pic = itemView.findViewById(R.id.add_ep_card_item_pic);
            name = itemView.findViewById(R.id.add_ep_card_item_name);
            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder stores no position, so it is read back from the tag that onBindViewHolder
            // sets on the root view at every bind.
            int position = (int)view.getTag();

            Intent intent = new Intent(context, ApplyEpCard.class);
            HashMap<String, String> data = listData.get(position);
            intent.putExtra("EPID", data.get("EPID"));
            intent.putExtra("EPName", data.get("EPName"));
            context.startActivity(intent);
        }
    }

    private class BitmapCache extends LruCache<String, Bitmap> {
        private BitmapCache() {
            // The budget is one eighth of the VM's maximum heap in bytes, matching sizeOf, which
            // counts bytes; for example a 256 MB heap allows 32 MB of bitmaps.
            super((int)(Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Charging each entry its pixel byte count makes eviction track memory rather than the
            // number of pictures.
            return value.getByteCount();
        }
    }

    private class DecodeDataTask extends AsyncTask<Object, Integer, Object[]> {

        @Override
        protected Object[] doInBackground(Object... objects) {
            // Arguments arrive in the order onBindViewHolder passes them: EPID, picture path,
            // bound position, ImageView.
            String EPID = (String) objects[0];
            String path = (String)objects[1];
            Bitmap bitmap = BitmapManager.getBitmapByCompress(path);
            cache.put(EPID, bitmap);
            // The position and view are handed on unchanged so onPostExecute can check that the
            // view still belongs to this row.
            return new Object[] { EPID, objects[2], objects[3] };
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            ImageView pic = (ImageView)objects[2];
            int position = (int)objects[1];
            // onBindViewHolder retags the ImageView on every bind, so a recycled view carries its
            // newer position here.
            int tag = (int)pic.getTag();

            // The view has been rebound to another position meanwhile
            if (position != tag)
                return;

            String EPID = (String)objects[0];
            // The bitmap is read back from the cache rather than passed along, which also covers
            // an entry stored by a later task for the same EPID.
            setImageFormCache(pic, EPID);
        }
    }

    public AddEpCardAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        super();
        this.context = context;
        listData = data;
        // The footer starts in the loading state with its progress bar visible.
        footerMsg = context.getString(R.string.is_loading);
        cache = new BitmapCache();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.add_ep_card_item, parent, false);
            holder = new ItemHolder(view);
        } else {
            View view = inflater.inflate(R.layout.list_foot, parent, false);
            holder = new FooterHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_ITEM:
                HashMap<String, String> data = listData.get(position);
                ItemHolder holder_Item = (ItemHolder)holder;
                // This tag is the position ItemHolder.onClick uses to pick the entry.
                holder_Item.parent.setTag(position);

                holder_Item.name.setText(data.get("EPName"));
                // Marks which position this ImageView currently shows; DecodeDataTask compares its
                // own position with this tag.
                holder_Item.pic.setTag(position);
                String EPID = data.get("EPID");

                // On a miss the placeholder is already set, so a recycled view never keeps the
                // previous row's picture while the decode runs.
                if (!setImageFormCache(holder_Item.pic, EPID)) {
                    String path = DataAccess.getCardPic(EPID);
                    if (path != null) {
                        new DecodeDataTask().execute(EPID, path, position, holder_Item.pic);
                    } else {
                        holder_Item.pic.setImageResource(R.drawable.card_detail);
                    }
                }

                break;
            case TYPE_FOOT:
                FooterHolder holder_Foot = (FooterHolder)holder;
                holder_Foot.msg.setText(footerMsg);
                holder_Foot.progressBar.setVisibility(footBarVisibility);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still yields one row: the footer alone.
        return listData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 5 entries positions 0 to 4 are items and position 5 is the footer.
        if (position == listData.size())
            return TYPE_FOOT;
        else
            return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The RecyclerView must use a GridLayoutManager or none yet; with none, the span lookup is
        // skipped.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (gridLayoutManager == null)
            return;

        // The footer spans the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer takes two spans and each item one.
                if (position == listData.size())
                    return 2;
                else
                    return 1;
            }
        });
    }

    /**
     * Shows the given message and hides the progress bar; notifyDataSetChanged rebinds every
     * visible row, not only the footer.
     */
    public void loadError(String msg) {
        footerMsg = msg;
        footBarVisibility = View.GONE;
        notifyDataSetChanged();
    }

    public void loadFinish() {
        footerMsg = context.getString(R.string.loading_complete);
        footBarVisibility = View.GONE;
        notifyDataSetChanged();
    }

    public void loading() {
        footerMsg = context.getString(R.string.is_loading);
        footBarVisibility = View.VISIBLE;
        notifyDataSetChanged();
    }

    /**
     * Leaves the footer row in place but with empty text and no progress bar.
     */
    public void hideFooter() {
        footerMsg = "";
        footBarVisibility = View.GONE;
        notifyDataSetChanged();
    }

    /**
     * Returns true after showing a cached bitmap; otherwise shows the placeholder and returns
     * false, so the caller decides whether to decode.
     */
    private boolean setImageFormCache(ImageView pic, String EPID) {
        Bitmap bitmap = cache.get(EPID);

        if (bitmap == null) {
            pic.setImageResource(R.drawable.card_detail);
            return false;
        }

        pic.setImageBitmap(bitmap);
        return true;
    }
}
