/*
 * Fills a list of card-application records, each a string map, with the card picture, name, audit
 * status and one action button per row. getView sends the row's Auditing code through setStatus to
 * pick the status text, colors and button label. setPic either shows a cached picture or starts a
 * background decode that fills the shared bitmap cache. The row holder also handles the button:
 * depending on the audit code it opens the authority screen, opens the reapply screen, or confirms
 * and then sends a withdrawal request through Utility. Pictures are keyed by EPID, and each
 * ImageView is tagged with its row position so decodes that finish late are dropped.
 */
package com.lanmenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.scp50.ApplyEpCard;
import com.lanmenix.scp50.CardAuthority;
import com.lanmenix.scp50.R;
import com.lanmenix.util.BitmapManager;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class CPRecordAdapter extends BaseAdapter {
  private Activity                     activity;
  private ArrayList<HashMap<String, String>> listData;  //用来显示数据的集合
  private LayoutInflater                     inflater;

  /**
   * Shared by the static helpers and the decode tasks; each new adapter replaces it with an empty
   * cache.
   */
  private static BitmapCache cache;
  private        Utility     utility;

  public CPRecordAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
    this.inflater = LayoutInflater.from(activity);
    this.listData = data;
    this.activity = activity;
    cache = new BitmapCache();
    utility = new Utility(activity);
  }

  @Override
  public int getCount() {
    return listData.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CPRecordHolder holder;

    // 创建或复用当前列表项控件集合
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.cp_record_item, parent, false);
      holder = new CPRecordHolder(convertView);
      convertView.setTag(holder);
    }
    else {
      holder = (CPRecordHolder) convertView.getTag();
    }

    // 设置列表项数据
    final HashMap<String, String> itemData = listData.get(position);

    setStatus(holder, itemData);
    holder.name.setText(itemData.get("EPName"));
    // onClick reads this tag back to find the clicked row, so it must be set again each time a
    // recycled view is bound.
    holder.optBtn.setTag(position);   // 保存所在的位置
    setPic(holder.pic, itemData.get("EPID"), position);

    return convertView;
  }

  private void setPic(ImageView pic, final String itemEpid, int position) {
    // The tag records which row this ImageView currently shows; a decode started for an earlier
    // row compares against it and skips drawing.
    pic.setTag(position);

    // On a cache miss setImageFormCache has already shown the default card picture, which is
    // replaced only if a stored picture exists and its decode finishes.
    if (!setImageFormCache(pic, itemEpid)) {
      utility = new Utility(activity);

      String itemPicData = DataAccess.getCardPic(itemEpid);
      if (itemPicData != null) {
        new DecodeDataTask().execute(itemEpid, itemPicData, position, pic);

      }
      else {
        pic.setImageResource(R.drawable.card_detail);
      }
    }
  }

  private void setStatus(CPRecordHolder holder, HashMap<String, String> itemData) {
    int status;
    String auditingStatus = itemData.get("Auditing");

    // A String switch throws NullPointerException on null, so every row needs an Auditing value.
    // Codes 1, 2 and 3 become 0 approved, 1 not approved and 2 pending; any other code gives -1,
    // which matches no case below and leaves a recycled row's earlier styling in place.
    switch (auditingStatus) {
      case "1":
        status = 0;
        break;
      case "2":
        status = 1;
        break;
      case "3":
        status = 2;
        break;
      default:
        status = -1;
    }

    switch (status) {
      case 0:   // 已通过
        holder.status.setText(R.string.approved);
        holder.status.setTextColor(activity.getResources().getColor(R.color.green));

        holder.optBtn.setTextColor(activity.getResources().getColor(R.color.font_grey));
        holder.reason.setVisibility(View.GONE);
        holder.optBtn.setBackgroundResource(R.drawable.btn_bg_white_normal);
        holder.optBtn.setText(R.string.authority_detail);
        break;
      case 1:   // 未通过
        holder.status.setText(R.string.not_approved);
        holder.status.setTextColor(activity.getResources().getColor(R.color.error_red));

        holder.optBtn.setTextColor(activity.getResources().getColor(R.color.white));
        // The rejection reason is shown only for rows that were not approved; the other cases hide
        // it because a recycled view may still be showing one.
        holder.reason.setVisibility(View.VISIBLE);
        holder.reason.setText(itemData.get("Reason"));
        holder.optBtn.setBackgroundResource(R.drawable.alert_confirm_bg);
        holder.optBtn.setText(R.string.reapply);
        break;
      case 2:   // 申请中
        holder.status.setText(R.string.pending);
        holder.status.setTextColor(activity.getResources().getColor(R.color.blue_normal));

        holder.optBtn.setTextColor(activity.getResources().getColor(R.color.font_grey));
        holder.reason.setVisibility(View.GONE);
        holder.optBtn.setBackgroundResource(R.drawable.btn_bg_white_normal);
        holder.optBtn.setText(R.string.withdrawal);
        break;
    }
  }

  /**
   * Returns true when a bitmap for the EPID is cached and shown; otherwise it shows the default
   * card picture and returns false.
   */
  private static boolean setImageFormCache(ImageView pic, String userEpid) {
    Bitmap bitmap = cache.get(userEpid);

    if (bitmap == null) {
      pic.setImageResource(R.drawable.card_detail);
      return false;
    }
    else {
      pic.setImageBitmap(bitmap);
      return true;
    }
  }

  /**
   * 记录列表项中控件信息的类
   */
  private class CPRecordHolder implements View.OnClickListener, OnCommunicationListener,
    CommonAlertDialog.OnConfirmListener {
    private ImageView pic;
    private TextView  name;
    private TextView  status;
    private Button    optBtn;
    private TextView  reason;

    /**
     * Set from the clicked row in onClick and read later by onCommunication, so the withdrawal
     * goes to the row last clicked on this holder.
     */
    private String epID;   // 撤销申请时要用的epid

    private CPRecordHolder(View view) {
      pic = (ImageView) view.findViewById(R.id.cp_record_item_pic);
      name = (TextView) view.findViewById(R.id.cp_record_item_name);
      status = (TextView) view.findViewById(R.id.cp_record_item_result);
      optBtn = (Button) view.findViewById(R.id.cp_record_item_opt);
      reason = (TextView) view.findViewById(R.id.cp_record_item_error_reason);

      // 给按钮设置监听器
      optBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
      int i = (int) ((Button) v).getTag();
      HashMap<String, String> data = listData.get(i);
      String auditingStatus = data.get("Auditing");
      int status;

      epID = data.get("EPID");

      switch (auditingStatus) {
        case "1":
          status = 0;
          break;
        case "2":
          status = 1;
          break;
        case "3":
          status = 2;
          break;
        default:
          status = -1;
      }

      // Uses the same code mapping as setStatus. Approved opens CardAuthority with the EPID, not
      // approved reopens ApplyEpCard filled with EPID and EPName, and pending asks for
      // confirmation before withdrawing. Unknown codes do nothing.
      switch (status) {
        case 0:  // 进入权限申请信息
          Intent intent = new Intent(activity, CardAuthority.class);

          intent.putExtra("EPID", epID);
          activity.startActivity(intent);
          break;

        case 1:  // 重新申请个人卡片
          Intent applyIntent = new Intent(activity, ApplyEpCard.class);

          applyIntent.putExtra("EPID", data.get("EPID"));
          applyIntent.putExtra("EPName", data.get("EPName"));
          activity.startActivity(applyIntent);
          break;

        case 2:  // 申请中...
          CommonAlertDialog alertDialog = new CommonAlertDialog(activity,
            Utility.getResString(R.string.confirm_withdraw), "");

          alertDialog.setActionListener(this);
          alertDialog.show();
          break;
      }
    }

    @Override
    public void onConfirm() {
      utility.showProgressDialog();
      utility.startThread(this);
    }

    @Override
    public boolean onCommunication(int url) {
      // Builds the apply-for-card command from DataAccess.getAccNum(), utility.getCardAccNum(),
      // the saved epID and the fixed code "2"; the boolean from request is passed back to the
      // caller.
      String dataPackage = Command.applyForCardCommand(DataAccess.getAccNum(),
        utility.getCardAccNum(), epID, "2");

      return utility.request("ApplyForCard", dataPackage);
    }

    @Override
    public void onSucceed(int url) {
      // Both outcomes close the progress dialog opened in onConfirm before reporting.
      utility.dismissProgressDialog();
      utility.optSuccess(Utility.getResString(R.string.withdraw),
        Utility.getResString(R.string.withdraw_success));
    }

    @Override
    public void onFailed(int url) {
      utility.dismissProgressDialog();
      utility.showErrorMsg();
    }
  }

  /**
   * 在后台解码卡片图片并放入缓存，完成后显示到对应位置的 ImageView
   */
  private static class DecodeDataTask extends AsyncTask<Object, Integer, Object[]> {

    @Override
    protected Object[] doInBackground(Object... params) {
      // Runs off the UI thread. It decodes the encoded picture, stores it under the EPID, then
      // passes EPID, position and view on to onPostExecute.
      String epid = (String) params[0];
      Bitmap photo = BitmapManager.getBitmapByCompress((String) params[1]);

      cache.put(epid, photo);

      return new Object[]{epid, params[2], params[3]};
    }

    @Override
    protected void onPostExecute(Object[] params) {
      String epid = (String) params[0];
      int position = (int) params[1];

      ImageView pic = (ImageView) params[2];

      // The view may have been rebound to another row while decoding. In that case the tag differs
      // and nothing is drawn, but the bitmap stays cached for later.
      if (position != (int) pic.getTag()) return;
      setImageFormCache(pic, epid);
    }
  }

  private class BitmapCache extends LruCache<String, Bitmap> {
    private BitmapCache() {
      // The limit is an eighth of the heap in bytes, since sizeOf counts bitmap bytes. With a 256
      // MB heap the cache holds about 32 MB of pictures before evicting the least recently used.
      super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
      return value.getByteCount();
    }
  }
}
