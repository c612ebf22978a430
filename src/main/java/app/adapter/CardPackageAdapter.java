/*
 * Shows a card-package list in which each row is an ImageView holding the top half of the record's
 * card picture, scaled to the screen width minus margins. Each getView call decodes the image on
 * the calling thread, without caching. The source is DataAccess's base64 data when present,
 * otherwise the card_detail raw resource. The row's height is then set from the cropped bitmap's
 * aspect ratio through computeHeight.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CardPackageAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> records;
    private LayoutInflater inflater;
    private Context context;

    public CardPackageAdapter(Context context, ArrayList<HashMap<String, String>> records) {
        this.records = records;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Returns the height that keeps the image's aspect ratio at a width equal to the screen width
     * minus 20dp on each side. For example, a 1080px screen at density 3 leaves 960px, so a
     * 600x190 bitmap gives ratio 1.6 and height 304.
     */
    private float computeHeight(float imgWidth, float imgHeight) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;

        screenWidth -= AppHelper.dpToPx(context, 20.0F) * 2; // 边缘留白
        float ratio = screenWidth / imgWidth;
        return imgHeight * ratio;
    }

    private void loadCardImage(ImageView modelView, String EPID) {
        String cardPic = DataAccess.getCardPic(EPID);

        try {
            BitmapRegionDecoder regionDecoder;
            // Null or empty picture data falls back to the bundled raw image; the stream is closed
            // once the decoder has been built.
            if (cardPic == null || cardPic.equals("")) {
                InputStream inputStream = context.getResources().openRawResource(R.raw.card_detail);
                try {
                    regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
                } finally {
                    inputStream.close();
                }
            } else {
                byte[] bitmapArray = Base64.decode(cardPic, Base64.DEFAULT);
                regionDecoder = BitmapRegionDecoder.newInstance(bitmapArray, 0, bitmapArray.length,  true);
            }

            int imageHeight = regionDecoder.getHeight();
            int imageWidth = regionDecoder.getWidth();

            Bitmap cardBitmap;
            try {
                // Decodes only rows 0 to height/2 at full width; the decoder is recycled whether
                // or not this succeeds.
                cardBitmap = regionDecoder.decodeRegion(new Rect(0, 0, imageWidth, imageHeight / 2), null);
            } finally {
                regionDecoder.recycle();
            }
            ViewGroup.LayoutParams layoutParams = modelView.getLayoutParams();
            layoutParams.height = (int) computeHeight(cardBitmap.getWidth(),cardBitmap.getHeight());
            modelView.setLayoutParams(layoutParams);
            modelView.setImageBitmap(cardBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            modelView.setImageBitmap(null);
        }
    }

    private static class CardViewHolder {
        private ImageView image;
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
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CardViewHolder cardViewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.card_package_item, viewGroup, false);
            cardViewHolder = new CardViewHolder();
            cardViewHolder.image = (ImageView) view.findViewById(R.id.card_package_item_model);
            view.setTag(cardViewHolder);
        } else {
            cardViewHolder = (CardViewHolder) view.getTag();
        }

        String EPID = records.get(i).get("EPID");
        loadCardImage(cardViewHolder.image, EPID);

        return view;
    }
}
