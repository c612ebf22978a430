/*
 * Binds card-application records, each a string map with keys such as Auditing, EPName, EPID and
 * Reason, to list rows that show a name, an audit result, an action button and a card picture.
 * getView reuses one RecordViewHolder per row view, restyles it by audit status, and starts the
 * picture load. The load tries the shared LRU cache first and otherwise decodes base64 data in a
 * BitmapLoadTask. The row button opens authority details, starts a reapplication, or confirms a
 * withdrawal that the holder sends through AppHelper. Positions stored as view tags tie
 * asynchronous results and clicks back to the right record.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.pay.SelectionListener;

import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.popwindow.CommonAlertDialog.OnConfirmListener;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.ApplyEpCard;
import com.lanmenix.scp50.CardAuthority;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.ServiceRequests;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Records are read by position in getView and in the holder's onClick, so the position tagged
     * on a button must still index this list when it is clicked.
     */
    private ArrayList<HashMap<String, String>> records;

    /**
     * Static so that the static BitmapLoadTask and loadCachedBitmap can reach it; each constructor
     * call replaces it with an empty cache, which every instance then shares.
     */
    private static BitmapCache cache;

    private Activity activity;
    private AppHelper helper;

    public ApplyRecordAdapter(Activity activity, ArrayList<HashMap<String, String>> records) {
        this.inflater = LayoutInflater.from(activity);
        this.records = records;

        this.activity = activity;
        cache = new BitmapCache();
        helper = new AppHelper(activity);
    }

    /**
     * 获取缓存中的图片，如果没有则设置默认图片。
     * @param imageView 图片控件
     * @param EPID
     *      图片缓存的键
     * @return
     *      缓存中是否存在
     */
    private static boolean loadCachedBitmap(ImageView imageView, String EPID) {
        Bitmap bitmap = cache.get(EPID);
        // A miss shows the card_detail placeholder, so a recycled row never keeps the previous
        // record's picture.
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.card_detail);
            return false;
        } else {
            imageView.setImageBitmap(bitmap);
            return true;
        }
    }

    private void loadCardPic(ImageView imageView, String EPID, int position) {
        // The tag records which position this ImageView currently shows; BitmapLoadTask compares
        // it on completion so that a recycled view is not given an older row's picture.
        imageView.setTag(position);
        if (!loadCachedBitmap(imageView, EPID)) {
            if (helper == null) {
                helper = new AppHelper(activity);
            }
            String cardPic = DataAccess.getCardPic(EPID);
            if (cardPic != null) {
                // Parameters are positional: EPID as the cache key, base64 data, row position,
                // then the target view. doInBackground and onPostExecute index them in this order,
                // and the placeholder stays until decoding ends.
                new BitmapLoadTask().execute(EPID, cardPic, position, imageView);
            } else {
                imageView.setImageResource(R.drawable.card_detail);
            }
        }
    }

    /**
     * Sets the result text, option button and error reason from Auditing. With no value the method
     * returns early. A value other than 1, 2 or 3 falls through the switch, leaving the holder as
     * its last binding set it.
     */
    private void updateStatus(RecordViewHolder holder, HashMap<String, String> record) {
        String status = record.get("Auditing");
        if (status == null) {
            return;
        }

        String errorReason;
        switch (status) {
        case "1":
            holder.result.setText(R.string.approved);
            holder.result.setTextColor(activity.getResources().getColor(R.color.green));
            holder.option.setTextColor(activity.getResources().getColor(R.color.font_grey));
            holder.errorReason.setVisibility(View.GONE);
            holder.option.setBackgroundResource(R.drawable.btn_bg_white_normal);
            holder.option.setText(R.string.authority_detail);
            break;
        // Only the rejected state shows the Reason text and a highlighted button for reapplying.
        case "2":
            holder.result.setText(R.string.not_approved);
            holder.result.setTextColor(activity.getResources().getColor(R.color.error_red));
            holder.option.setTextColor(activity.getResources().getColor(R.color.white));
            holder.errorReason.setVisibility(View.VISIBLE);
            errorReason = record.get("Reason");
            holder.errorReason.setText(errorReason);
            holder.option.setBackgroundResource(R.drawable.alert_confirm_bg);
            holder.option.setText(R.string.reapply);
            break;
        case "3":
            holder.result.setText(R.string.pending);
            holder.result.setTextColor(activity.getResources().getColor(R.color.blue_normal));
            holder.option.setTextColor(activity.getResources().getColor(R.color.font_grey));
            holder.errorReason.setVisibility(View.GONE);
            holder.option.setBackgroundResource(R.drawable.btn_bg_white_normal);
            holder.option.setText(R.string.withdrawal);
            break;
        }
    }

    /**
     * One holder per inflated row, kept as the row view's tag. It is the option button's click
     * listener, the withdrawal dialog's confirm listener, and the SelectionListener passed to
     * helper.startRequest.
     */
    private class RecordViewHolder implements OnClickListener, SelectionListener, OnConfirmListener {
        private TextView name;
        private TextView result;
        private Button option;
        private ImageView pic;

        private TextView errorReason;

        /*
           点击时记录的EPID，撤销申请时使用。
         */
        private String EPID;

        private RecordViewHolder(View container) {
            pic = (ImageView) container.findViewById(R.id.cp_record_item_pic);
            name = (TextView) container.findViewById(R.id.cp_record_item_name);
            result = (TextView) container.findViewById(R.id.cp_record_item_result);
            option = (Button) container.findViewById(R.id.cp_record_item_opt);
            errorReason = (TextView) container.findViewById(R.id.cp_record_item_error_reason);

            option.setOnClickListener(this);
        }

        /**
         * Both callbacks close the progress dialog opened in onConfirm; onSelect shows the
         * helper's last message, and onChange opens the withdrawal success page.
         */
        @Override
        public void onSelect(int index) {
            helper.dismissProgressDialog();
            helper.showLastMessage();
        }

        @Override
        public void onChange(int index) {
            helper.dismissProgressDialog();
            helper.openSuccessPage(AppHelper.getStringRes(R.string.withdraw), AppHelper.getStringRes(R.string.withdraw_success));
        }

        /**
         * Builds the card-management request for the EPID saved by the latest onClick with
         * operation type "2", sends it as ApplyForCard, and returns sendRequest's result.
         */
        @Override
        public boolean shouldAccept(int index) {
            String accNum = DataAccess.getAccNum();
            String cardAccNum = helper.getCardAccNum();
            String businessId = EPID;
            String optType = "2";
            String optJson = ServiceRequests.manageCard(accNum, cardAccNum, businessId, optType);
            return helper.sendRequest("ApplyForCard", optJson);
        }

        /**
         * Runs when the withdrawal dialog is confirmed: it shows progress, then passes this holder
         * to helper.startRequest.
         */
        @Override
        public void onConfirm() {
            helper.showProgressDialog();
            helper.startRequest(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag getView sets on each bind. EPID is saved before the
            // null check so that a later shouldAccept uses this record's ID.
            int position = (Integer)((Button) v).getTag();
            HashMap<String, String> record = records.get(position);
            String status = record.get("Auditing");
            EPID = record.get("EPID");

            if (status == null) {
                return;
            }

            switch (status) {
            case "1":
                // 查看授权详情
                final Intent intent = new Intent(activity, CardAuthority.class);
                intent.putExtra("EPID", EPID);
                activity.startActivity(intent);
                break;
            case "2":
                // 重新申请
                final Intent applyIntent = new Intent(activity, ApplyEpCard.class);
                applyIntent.putExtra("EPID", record.get("EPID"));
                applyIntent.putExtra("EPName", record.get("EPName"));
                activity.startActivity(applyIntent);
                break;
            case "3":
                // 撤销
                final CommonAlertDialog alert = new CommonAlertDialog(activity,
                        AppHelper.getStringRes(R.string.confirm_withdraw), "");
                // The holder handles the confirmation itself, which leads to onConfirm.
                alert.setActionListener(this);
                alert.show();
                break;
            }
        }
    }

    /**
     * LRU cache bounded in bytes: the limit is an eighth of the VM's maximum heap, and sizeOf
     * charges each bitmap its byte count. For example, a 256 MB maximum gives a 32 MB budget.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> {
        private BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }

    /**
     * 加载图片的单独任务。
     */
    private static class BitmapLoadTask extends AsyncTask<Object, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(Object... params) {
            // Runs off the main thread: it decodes the base64 string and caches the bitmap under
            // EPID. A failed decode caches nothing.
            String bitmapKey = (String) params[0]; // EPID
            Bitmap bitmap = BitmapUtil.decodeBase64Bitmap((String) params[1]);

            if (bitmap != null) {
                cache.put(bitmapKey, bitmap);
            }

            return new Object[] {params[0], params[2], params[3]};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ImageView imageView = (ImageView) result[2];
            int position = (Integer) result[1];

            // A changed tag means the view was rebound to another position while decoding, so the
            // result is dropped; the bitmap stays cached for the next bind.
            if (position != (Integer) imageView.getTag()) {
                return;
            }

            String bitmapKey = (String) result[0];
            // Reads back from the cache, so a failed decode or an eviction shows the placeholder.
            loadCachedBitmap(imageView, bitmapKey);
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the record map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecordViewHolder holder = null;
        // A holder is created only for newly inflated rows; a recycled view brings its holder from
        // its tag, and every field below is rebound on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.cp_record_item, viewGroup, false);
            holder = new RecordViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) view.getTag();
        }

        HashMap<String, String> record = records.get(i);
        updateStatus(holder, record);
        holder.name.setText(record.get("EPName"));
        holder.option.setTag(i);  // option的Tag值，即记录下标值

        // 处理图片的加载
        String EPID = record.get("EPID");
        loadCardPic(holder.pic, EPID, i);

        return view;
    }
}
