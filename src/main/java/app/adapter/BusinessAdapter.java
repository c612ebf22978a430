/*
 * Shows business records as rows with a name and an icon; the icon is a base64 photo from
 * DataAccess, keyed by BusinessNum. getView reuses a holder per row, and bindItem tags the icon
 * view with its position before loadBusinessPhoto checks this adapter's own LRU cache. On a miss
 * the placeholder is shown while an ImageLoadTask decodes and caches the photo in the background.
 * The photo is set only if the view still carries the same position tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> records;
    private LayoutInflater inflater;

    private ImageCache cache;

    public BusinessAdapter(Context context, ArrayList<HashMap<String, String>> records) {
        this.records = records;
        inflater = LayoutInflater.from(context);

        // The cache budget is in bytes, matching ImageCache.sizeOf: an eighth of the maximum heap,
        // so a 512 MB maximum gives 64 MB.
        long mem = Runtime.getRuntime().maxMemory();
        cache = new ImageCache((int) (mem / 8));
    }

    /**
     * Inner rather than static so it can reach this adapter's cache and setBitmapOrPlaceholder.
     * Its arguments are the view, base64 data, position and business number, in that order.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<Object, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(Object... objs) {
            String base64Image = (String) objs[1];
            Bitmap bitmapImage = BitmapUtil.decodeBase64Bitmap(base64Image);

            String businessNum = (String) objs[3];
            if (bitmapImage != null) {
                cache.put(businessNum, bitmapImage);
            }

            // Passes the view, position and key to onPostExecute on the main thread; a failed
            // decode leaves nothing cached.
            return new Object[] {objs[0], objs[2], objs[3]};
        }

        @Override
        protected void onPostExecute(Object[] objs) {
            super.onPostExecute(objs);

            ImageView iconView = (ImageView) objs[0];
            int position = (Integer) objs[1];
            String businessNum = (String) objs[2];

            Bitmap bitmap = cache.get(businessNum);

            // A changed tag means the view now shows another row, so nothing is set.
            if (position != (Integer)iconView.getTag()) {
                return;
            }

            // A null bitmap here, from a failed decode or an eviction, shows the placeholder.
            setBitmapOrPlaceholder(bitmap, iconView);
        }
    }

    private static class ImageCache extends LruCache<String, Bitmap> {
        private ImageCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    }

    private static class BusinessViewHolder {
        private TextView nameView;
        private ImageView iconView;
    }

    private void setBitmapOrPlaceholder(Bitmap bitmap, ImageView view) {
        // A recycled bitmap is treated as missing because it can no longer be drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            view.setImageResource(R.drawable.business_auth_icon);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private void loadBusinessPhoto(ImageView imageView, int i, String businessNum) {
        Bitmap bitmapImage;
        bitmapImage = cache.get(businessNum);

        if (bitmapImage != null) {
            setBitmapOrPlaceholder(bitmapImage, imageView);
            return;
        }

        // The placeholder is set before the asynchronous load so that a reused view does not show
        // another business's icon in the meantime.
        setBitmapOrPlaceholder(null, imageView);
        String base64Image = DataAccess.getBusinessPhoto(businessNum);
        if (base64Image != null) {
            new ImageLoadTask().execute(imageView, base64Image, i, businessNum);
        }
    }

    private void bindItem(BusinessViewHolder businessViewHolder, int i) {
        HashMap<String, String> business = records.get(i);
        businessViewHolder.nameView.setText(business.get("BusinessName"));

        String businessNum = business.get("BusinessNum");
        businessViewHolder.iconView.setTag(i);

        loadBusinessPhoto(businessViewHolder.iconView, i, businessNum);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BusinessViewHolder businessViewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.consume_authority_item, viewGroup, false);
            businessViewHolder = new BusinessViewHolder();
            businessViewHolder.nameView = (TextView) view.findViewById(R.id.consume_authority_item_name);
            businessViewHolder.iconView = (ImageView) view.findViewById(R.id.consume_authority_item_icon);
            view.setTag(businessViewHolder);
        } else {
            businessViewHolder = (BusinessViewHolder) view.getTag();
        }

        bindItem(businessViewHolder, i);

        return view;
    }
}
