/*
 * Shows EP cards from string maps in a RecyclerView grid, followed by one footer cell that shows
 * loading progress or a message. Card pictures arrive as Base64 from DataAccess.getCardPic, are
 * decoded in PicLoadTask and are kept in a static LruCache keyed by EPID. bindCachedPic draws
 * either the cached bitmap or the card_detail placeholder. The ImageView tag carries the bound
 * position so a late decode is not drawn into a recycled cell. Tapping a card opens ApplyEpCard
 * with its EPID and EPName.
 */
package app.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.ApplyEpCard;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EpCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so the static PicLoadTask can reach it; each constructor call replaces it with a new,
     * empty cache.
     */
    private static BitmapCache cache;
    private Context context;
    private ArrayList<HashMap<String, String>> cards;
    private String footerText;
    /**
     * Applied to the footer's progress bar, while footerText sets its message.
     */
    private int footerVisibility = View.VISIBLE;

    public EpCardAdapter(Context context, ArrayList<HashMap<String, String>> cards) {
        this.context = context;
        this.cards = cards;
        footerText = context.getString(R.string.is_loading);
        cache = new BitmapCache();
    }

    /**
     * Returns true only if a bitmap for epId is cached. Otherwise it sets the placeholder, so a
     * reused cell never keeps another card's picture.
     */
    private static boolean bindCachedPic(ImageView picView, String epId) {
        Bitmap bitmap = cache.get(epId);
        if (bitmap == null) {
            picView.setImageResource(R.drawable.card_detail);
            return false;
        }

        picView.setImageBitmap(bitmap);
        return true;
    }

    public void hideFooter() {
        footerText = "";
        footerVisibility = View.GONE;
        notifyDataSetChanged();
    }

    /**
     * Shows a message with the progress bar hidden. hideFooter also clears the text, and
     * showLoading restores the loading text and the bar.
     */
    public void showFooterText(String text) {
        footerText = text;
        footerVisibility = View.GONE;
        notifyDataSetChanged();
    }

    public void showLoading() {
        footerText = context.getString(R.string.is_loading);
        footerVisibility = View.VISIBLE;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra position after the cards is the footer, so an empty card list still has one
        // item.
        return cards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == cards.size()) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        GridLayoutManager layoutManager = (GridLayoutManager)
                recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // Gives the footer position 2 spans and each card 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == cards.size()) {
                    return 2;
                }
                return 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                HashMap<String, String> map = cards.get(position);
                CardHolder cardHolder = (CardHolder) holder;

                // CardHolder.onClick and PicLoadTask.onPostExecute read back these positions; both
                // tags are set before the early exit for cached pictures.
                cardHolder.itemView.setTag(position);
                cardHolder.nameView.setText(map.get("EPName"));
                cardHolder.picView.setTag(position);

                String id = map.get("EPID");
                if (bindCachedPic(cardHolder.picView, id)) {
                    break;
                }

                String picBase64 = DataAccess.getCardPic(id);
                if (picBase64 != null) {
                    // The parameters are [EPID, Base64 text, position, ImageView], matching the
                    // indexes read in PicLoadTask.
                    new PicLoadTask().execute(id, picBase64, position, cardHolder.picView);
                } else {
                    cardHolder.picView.setImageResource(R.drawable.card_detail);
                }
                break;

            case 1:
                FooterHolder footer = (FooterHolder) holder;
                footer.messageView.setText(footerText);
                footer.progressBar.setVisibility(footerVisibility);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder view;

        if (viewType == 0) {
            View cardView = inflater.inflate(R.layout.add_ep_card_item,
                    parent, false);
            view = new CardHolder(cardView);
        } else {   // viewType == 1
            View footer = inflater.inflate(R.layout.list_foot, parent, false);
            view = new FooterHolder(footer);
        }

        return view;
    }

    private static class BitmapCache extends LruCache<String, Bitmap> {

        private BitmapCache() {
            // The budget is one eighth of the maximum heap in bytes, for example 32 MB for a 256
            // MB heap. sizeOf charges each bitmap's byte count against it, and least recently used
            // entries are evicted once it is exceeded.
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private ImageView picView;
        private TextView nameView;

        private CardHolder(View view) {
            super(view);
            this.itemView = view;
            picView = view.findViewById(R.id.add_ep_card_item_pic);
            nameView = view.findViewById(R.id.add_ep_card_item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored on the item view in onBindViewHolder.
            int position = (Integer) v.getTag();
            Intent intent = new Intent(context, ApplyEpCard.class);
            HashMap<String, String> map = cards.get(position);
            intent.putExtra("EPID", map.get("EPID"));
            intent.putExtra("EPName", map.get("EPName"));
            context.startActivity(intent);
        }
    }

    private static class PicLoadTask extends AsyncTask<Object, Integer, Object[]> {

        @Override
        protected Object[] doInBackground(Object... params) {
            String epId = (String) params[0];
            String picBase64 = (String) params[1];
            Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(picBase64);
            if (bitmap != null) {
                cache.put(epId, bitmap);
            }
            // A failed decode caches nothing, so onPostExecute falls back to the placeholder
            // through bindCachedPic.
            return new Object[]{epId, params[2], params[3]};
        }

        @Override
        protected void onPostExecute(Object[] values) {
            ImageView imgView = (ImageView) values[2];

            // Example: the task started for position 4, but the view was rebound to position 12 in
            // the meantime. The tags differ, so the result is dropped, though the bitmap stays
            // cached for the next bind of that card.
            if (((Integer) values[1]).intValue() != ((Integer) imgView.getTag()).intValue()) {
                return;
            }

            String epId = (String) values[0];
            bindCachedPic(imgView, epId);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView messageView;

        private FooterHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.list_footer_bar);
            messageView = view.findViewById(R.id.list_footer_msg);
        }
    }
}
