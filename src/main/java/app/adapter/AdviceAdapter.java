/*
 * Binds advice records (string maps) to rows showing title, content, date, a status label, an
 * optional picture grid and an optional reply area. getView fills or reuses a row through
 * AdviceHolder, then passes the row's own AdvicePicAdapter to loadPics. loadPics serves pictures
 * from the shared ImageListCache or starts PicsLoadTask to decode them. boundAdvice records which
 * advice number each picture adapter currently shows, so a task that finishes after its row was
 * recycled drops its result.
 */
package app.adapter;

import android.annotation.SuppressLint;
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
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.ImageListCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

public class AdviceAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> adviceList;
    private LayoutInflater inflater;
    private Activity activity;
    private ImageListCache picCache;
    /**
     * Keyed by adapter instance. An entry is replaced whenever loadPics binds that adapter to
     * another advice and removed when the count is zero; PicsLoadTask.onPostExecute compares
     * against it.
     */
    private IdentityHashMap<AdvicePicAdapter, String> boundAdvice = new IdentityHashMap<>();

    public AdviceAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        adviceList = list;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        picCache = ImageListCache.getInstance();
    }

    /**
     * Fills the row's picture grid for the advice at position, where size is the parsed PicCount.
     * A cached decoded list is applied at once, an empty list from DataAccess clears the grid, and
     * otherwise decoding runs in PicsLoadTask.
     */
    @SuppressWarnings("unchecked")
    private void loadPics(AdvicePicAdapter adapter, int position, int size) {
        if (size == 0) {
            adapter.setPics(null);
            boundAdvice.remove(adapter);
            return;
        }

        String adviceNum = adviceList.get(position).get("NewsNum");
        // Recorded before any early return or task start, so a later result for an older advice on
        // the same adapter is recognised as stale.
        boundAdvice.put(adapter, adviceNum);

        // The cast relies on PicsLoadTask storing, under the advice number, lists of maps holding
        // a PicId string and a Pic bitmap.
        ArrayList<HashMap<String, Object>> pics = (ArrayList<HashMap<String, Object>>) picCache.get(adviceNum);
        if (pics != null) {
            adapter.setPics(pics);
            return;
        }

        ArrayList<HashMap<String, String>> picList = DataAccess.getAdvicePics(adviceNum);
        if (picList.size() == 0) {
            adapter.setPics(null);
            return;
        }

        // The parameter order adviceNum, picList, adapter must match the indexes read in
        // doInBackground.
        new PicsLoadTask().execute(adviceNum, picList, adapter);
    }

    @Override
    public int getCount() {
        return adviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return adviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AdviceHolder holder;
        AdvicePicAdapter picAdapter;

        // A new row creates its own AdvicePicAdapter and sets it on the grid, so a recycled row
        // gets it back through getAdapter below.
        if (convertView == null) {
            holder = new AdviceHolder();
            view = inflater.inflate(R.layout.advice_item, parent, false);
            holder.titleView = view.findViewById(R.id.advice_item_title);
            holder.contentView = view.findViewById(R.id.advice_item_content);
            holder.dateView = view.findViewById(R.id.advice_item_date);
            holder.statusView = view.findViewById(R.id.advice_item_status);
            holder.picsGrid = view.findViewById(R.id.advice_item_pics);
            holder.answerView = view.findViewById(R.id.advice_item_answer);
            holder.replyTimeView = view.findViewById(R.id.advice_item_reply_time);
            holder.replyArea = view.findViewById(R.id.advice_item_reply_area);
            picAdapter = new AdvicePicAdapter(activity);
            holder.picsGrid.setAdapter(picAdapter);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AdviceHolder) view.getTag();
            picAdapter = (AdvicePicAdapter) holder.picsGrid.getAdapter();
        }

        HashMap<String, String> map = adviceList.get(position);

        // 意见标题
        holder.titleView.setText(map.get("Title"));
        // 意见正文
        holder.contentView.setText(map.get("Content"));
        // 提交时间
        holder.dateView.setText(map.get("OptTime"));
        // 状态
        String status = map.get("Status");
        // 图片数量
        String picCount = map.get("PicCount");

        // Rows without Status hide pictures, reply and status after title, content and date are set.
        if (status == null) {
            holder.picsGrid.setVisibility(View.GONE);
            holder.replyArea.setVisibility(View.GONE);
            holder.statusView.setText("");
            return view;
        }

        // 处理图片展示
        if (picCount != null && Integer.parseInt(picCount) > 0) {
            // For example, PicCount "2" shows the grid and calls loadPics with size 2, while "0"
            // or a missing value hides the grid without loading.
            holder.picsGrid.setVisibility(View.VISIBLE);
            loadPics(picAdapter, position, Integer.parseInt(picCount));
        } else {
            holder.picsGrid.setVisibility(View.GONE);
        }

        // Status "3" shows the reply area with answer, reply time and an accent colour. Any other
        // value hides the reply area and uses dark text, showing the registered label for "1" and
        // the waiting-for-reply label otherwise. Colour and visibility are set on every branch
        // because rows are reused.
        if (status.equals("3")) {    // 已回复
            holder.replyArea.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(Color.rgb(236, 120, 95));
            holder.statusView.setText(R.string.replied);
            holder.answerView.setText(map.get("Answer"));
            holder.replyTimeView.setText(map.get("AnswerTime"));
        } else {
            holder.replyArea.setVisibility(View.GONE);
            holder.statusView.setTextColor(Color.rgb(51, 51, 51));

            if (status.equals("1")) {
                holder.statusView.setText(R.string.register);
            } else {
                holder.statusView.setText(R.string.wait_for_reply);
            }
        }

        return view;
    }

    /**
     * Decodes the Base64 pictures off the UI thread and stores the list in picCache under the
     * advice number. On the UI thread it applies the list only if the adapter is still bound to
     * that advice.
     */
    @SuppressLint("StaticFieldLeak")
    private class PicsLoadTask extends AsyncTask<Object, Integer, Object[]> {

        @Override
        @SuppressWarnings("unchecked")
        protected Object[] doInBackground(Object... params) {
            ArrayList<HashMap<String, String>> pics = (ArrayList<HashMap<String, String>>) params[1];
            String adviceNum = (String) params[0];
            ArrayList<HashMap<String, Object>> result = new ArrayList<>();

            for (HashMap<String, String> map : pics) {
                try {
                    String picBase64 = map.get("Pic");
                    Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(picBase64);
                    HashMap<String, Object> picMap = new HashMap<>();
                    picMap.put("PicId", map.get("PicId"));
                    picMap.put("Pic", bitmap);
                    result.add(picMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            picCache.put(adviceNum, result);
            // The adapter travels through the result so onPostExecute can check it against
            // boundAdvice.
            return new Object[]{adviceNum, params[2]};
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object[] values) {
            String adviceNum = (String) values[0];
            ArrayList<HashMap<String, Object>> pics = (ArrayList<HashMap<String, Object>>) picCache.get(adviceNum);
            if (pics == null) {
                return;
            }

            AdvicePicAdapter adapter = (AdvicePicAdapter) values[1];
            // Example: a row shows advice A and is rebound to advice B before A's task finishes.
            // boundAdvice now maps the adapter to B, so A's pictures are not drawn into B's row.
            if (!adviceNum.equals(boundAdvice.get(adapter))) {
                return;
            }
            adapter.setPics(pics);
        }
    }

    /**
     * Keeps the row's child views in the row's tag so reuse skips findViewById.
     */
    private static class AdviceHolder {
        TextView titleView;
        TextView contentView;
        TextView dateView;
        TextView statusView;
        GridView picsGrid;
        TextView answerView;
        TextView replyTimeView;
        LinearLayout replyArea;
    }
}
