/*
 * Lists advice entries with title, content, time and status, and for entries with pictures a
 * nested grid backed by an AdviceItemAdapter that is created once per row view and reused with it.
 * Status "3" shows the reply area with answer and answer time; other statuses hide it and show a
 * waiting or registered label. Picture lists are looked up by NewsNum in a shared BitmapCache; on
 * a miss, the paths from DataAccess are decoded in a background DecodeDataTask, cached, and given
 * to the inner adapter only if boundNews still maps that adapter to the same NewsNum.
 */
package com.lanmenix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.R;
import com.lanmenix.util.BitmapCache;
import com.lanmenix.util.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

public class AdviceAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> itemData;
    /**
     * Static so the static DecodeDataTask can reach it; each constructor call assigns it again
     * from BitmapCache.getInstance().
     */
    private static BitmapCache cache;
    /**
     * NewsNum each inner adapter is currently bound to, so a finished DecodeDataTask only fills
     * the row that still shows its entry.
     */
    private static final WeakHashMap<AdviceItemAdapter, String> boundNews = new WeakHashMap<>();
    private LayoutInflater inflater;
    private Activity context;

    private class ViewHolder {
        TextView titleTV;
        TextView contentTV;
        TextView timeTV;
        TextView statusTV;
        TextView answerTV;
        TextView answerTimeTV;
        GridView picsGV;
        LinearLayout replyArea;
    }

    public AdviceAdapter(Activity context, ArrayList<HashMap<String, String>> data) {
        super();
        itemData = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        cache = BitmapCache.getInstance();
    }

    @Override
    public int getCount() {
        return itemData.size();
    }

    @Override
    public Object getItem(int position) {
        return itemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        AdviceItemAdapter adapter;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.advice_item, parent, false);

            holder.titleTV = convertView.findViewById(R.id.advice_item_title);
            holder.contentTV = convertView.findViewById(R.id.advice_item_content);
            holder.timeTV = convertView.findViewById(R.id.advice_item_date);
            holder.statusTV = convertView.findViewById(R.id.advice_item_status);
            holder.picsGV = convertView.findViewById(R.id.advice_item_pics);
            holder.answerTV = convertView.findViewById(R.id.advice_item_answer);
            holder.answerTimeTV = convertView.findViewById(R.id.advice_item_reply_time);
            holder.replyArea = convertView.findViewById(R.id.advice_item_reply_area);

            // The inner adapter lives with the row view, so a recycled row brings its adapter back
            // through the grid's getAdapter.
            adapter = new AdviceItemAdapter(context);
            holder.picsGV.setAdapter(adapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            adapter = (AdviceItemAdapter)holder.picsGV.getAdapter();
        }

        HashMap<String, String> one = itemData.get(position);
        holder.titleTV.setText(one.get("Title"));
        holder.contentTV.setText(one.get("Content"));
        holder.timeTV.setText(one.get("OptTime"));

        String status = one.get("Status");
        String picCount = one.get("PicCount");
        // An entry without Status returns here, after the picture grid and reply area are hidden
        // and the status is cleared.
        if (status == null) {
            holder.picsGV.setVisibility(View.GONE);
            holder.replyArea.setVisibility(View.GONE);
            holder.statusTV.setText("");
            return convertView;
        }

        // PicCount must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException.
        if (picCount != null && Integer.parseInt(picCount) > 0) {
            holder.picsGV.setVisibility(View.VISIBLE);
            updatePics(adapter, position, Integer.parseInt(picCount));
        } else {
            holder.picsGV.setVisibility(View.GONE);
        }

        if (status.equals("3")) {
            holder.replyArea.setVisibility(View.VISIBLE);
            // Replied entries get an orange-red label; every other status uses a dark grey one.
            holder.statusTV.setTextColor(Color.rgb(236, 120, 95));
            holder.statusTV.setText(R.string.replied);
            holder.answerTV.setText(one.get("Answer"));
            holder.answerTimeTV.setText(one.get("AnswerTime"));
        } else {
            holder.replyArea.setVisibility(View.GONE);
            holder.statusTV.setTextColor(Color.rgb(51, 51, 51));
            // Status "1" reads as registered; any other value except "3" reads as waiting for a
            // reply.
            if (status.equals("1"))
                holder.statusTV.setText(R.string.register);
            else
                holder.statusTV.setText(R.string.wait_for_reply);
        }

        return convertView;
    }

    private void updatePics(AdviceItemAdapter adapter, int position, int picCount) {
        if (picCount == 0) {
            adapter.updateData(null);
            return;
        }

        String newsNum = itemData.get(position).get("NewsNum");
        // Recorded before the cache lookup, so a task still running for this adapter's earlier
        // NewsNum finds a different value and drops its result.
        boundNews.put(adapter, newsNum);
        ArrayList<HashMap<String, Object>> data =
                (ArrayList<HashMap<String, Object>>)cache.get(newsNum);
        if (data != null) {
            adapter.updateData(data);
        } else {
            // Empties the grid so a recycled row does not show the previous entry's pictures while
            // decoding.
            adapter.updateData(null);
            ArrayList<HashMap<String, String>> dataPics = DataAccess.getAdvicePics(newsNum);
            // With no stored paths the grid stays visible but empty and no task is started.
            if (dataPics.size() == 0)
                return;
            // Arguments are the NewsNum, the path list and the inner adapter, in the order
            // doInBackground reads them.
            new DecodeDataTask().execute(newsNum, dataPics, adapter);
        }
    }

    /**
     * Static, so a running task holds no reference to the outer adapter; it reaches shared state
     * only through the static cache and boundNews.
     */
    private static class DecodeDataTask extends AsyncTask<Object, Integer, Object[]> {

        @Override
        protected Object[] doInBackground(Object... objects) {
            String newsNum = (String)objects[0];
            ArrayList<HashMap<String, String>> pics = (ArrayList<HashMap<String, String>>)objects[1];
            ArrayList<HashMap<String, Object>> data = new ArrayList<>();

            // A picture whose decode throws is logged and skipped, so the list can be shorter than
            // PicCount.
            for(HashMap<String, String> one : pics) {
                try {
                    Bitmap bitmap = BitmapManager.getBitmapByCompress(one.get("Pic"));
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("PicId", one.get("PicId"));
                    item.put("Pic", bitmap);
                    data.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Cached even when every decode failed, so later binds of this NewsNum reuse the
            // result instead of decoding again.
            cache.put(newsNum, data);
            return new Object[] { newsNum, objects[2] };
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            AdviceItemAdapter adapter = (AdviceItemAdapter) objects[1];
            String key = (String)objects[0];

            // The result is read back from the cache; if nothing is held under the key, nothing is
            // shown.
            ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>)cache.get(key);
            // For example, a task for entry "A" finishing after the row was rebound to "B" finds
            // "B" in boundNews and is ignored.
            if (data == null || !key.equals(boundNews.get(adapter)))
                return;

            adapter.updateData(data);
        }
    }
}
