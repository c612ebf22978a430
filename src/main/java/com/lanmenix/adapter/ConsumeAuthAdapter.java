/*
 * Lists merchants with a name and an icon, loading each icon from the merchant photo stored under
 * BusinessNum. setPhotoToView uses this adapter's LRU bitmap cache when it holds that number.
 * Otherwise it starts a DecodeDataTask that decodes the stored photo in the background, caches it
 * and then draws it. The row position is kept in each icon's tag so a decode that finishes after
 * the view was rebound does not draw into the wrong row.
 */
package com.lanmenix.adapter;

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
import com.lanmenix.scp50.R;
import com.lanmenix.util.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsumeAuthAdapter extends BaseAdapter {
  private BitmapCache bitmapCache;

  private LayoutInflater inflater;
  private ArrayList<HashMap<String, String>> listData;

  public ConsumeAuthAdapter(Context context, ArrayList<HashMap<String, String>> list) {
    listData = list;
    inflater = LayoutInflater.from(context);

    long maxMemory = Runtime.getRuntime().maxMemory();
    // Capacity is an eighth of the maximum heap in bytes, matching sizeOf; a 128 MB heap allows 16
    // MB of icons.
    bitmapCache = new BitmapCache(((int) (maxMemory / 8)));
  }

  @Override
  public int getCount() {
    return listData.size();
  }

  @Override
  public Object getItem(int i) {
    return listData.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder viewHolder;

    if (view == null) {
      view = inflater.inflate(R.layout.consume_authority_item, viewGroup, false);

      viewHolder = new ViewHolder();
      viewHolder.businessName = (TextView) view
        .findViewById(R.id.consume_authority_item_name);
      viewHolder.icon = (ImageView) view
        .findViewById(R.id.consume_authority_item_icon);

      view.setTag(viewHolder);
    }
    else viewHolder = (ViewHolder) view.getTag();

    setViewData(viewHolder, i);

    return view;
  }

  /**
   * 将数据显示到各个控件中
   */
  private void setViewData(ViewHolder viewHolder, int i) {
    HashMap<String, String> itemData = listData.get(i);

    viewHolder.businessName.setText(itemData.get("BusinessName"));
    final String numStr = itemData.get("BusinessNum");

    // 设置tag是为了后面异步加载完成后，根据ImageView的tag值与Position比较来判断是否是同一个，避免错位
    viewHolder.icon.setTag(i);
    setPhotoToView(viewHolder.icon, i, numStr);
  }

  /**
   * 优先从缓存取商户图片，没有缓存时在后台解码数据库中的图片
   */
  private void setPhotoToView(ImageView icon, int i, String numStr) {
    Bitmap bitmap = bitmapCache.get(numStr);

    if (bitmap != null) {
      setImagePics(bitmap, icon);
    }
    else {
      String businessPhoto = DataAccess.getBusinessPhoto(numStr);

      // With no stored photo the icon shows the default merchant icon.
      if (businessPhoto == null) {
        icon.setImageResource(R.drawable.business_auth_icon);
        return;
      }

      // The argument order is fixed by DecodeDataTask: view, encoded photo, row position, merchant
      // number.
      new DecodeDataTask().execute(icon, businessPhoto, i, numStr);
    }
  }

  /**
   * 将位图设置到控件中
   */
  private void setImagePics(Bitmap bitmap, ImageView icon) {
    // A null bitmap, for example one evicted from the cache, and a recycled bitmap both fall back
    // to the default merchant icon.
    if (bitmap == null || bitmap.isRecycled()) {
      icon.setImageResource(R.drawable.business_auth_icon);
    }
    else {
      icon.setImageBitmap(bitmap);
    }
  }

  private class ViewHolder {
    private ImageView icon;
    private TextView  businessName;
  }

  private class DecodeDataTask extends AsyncTask<Object, Integer, Object[]> {
    @Override
    protected Object[] doInBackground(Object... objects) {
      // Reorders the inputs to view, position and merchant number for onPostExecute, while the
      // decode and cache put run off the UI thread.
      Object[] resObj = new Object[3];
      resObj[0] = objects[0];
      resObj[1] = objects[2];
      resObj[2] = objects[3];

      String businessPhoto = (String) objects[1];
      String businessNumber = (String) objects[3];

      Bitmap photo = BitmapManager.getBitmapByCompress(businessPhoto);

      bitmapCache.put(businessNumber, photo);

      return resObj;
    }

    @Override
    protected void onPostExecute(Object[] objects) {
      super.onPostExecute(objects);

      ImageView icon = (ImageView) objects[0];
      int i = (int) objects[1];
      String bNum = (String) objects[2];

      // The bitmap is read back from the cache rather than passed along. If it was evicted in
      // between, setImagePics shows the default icon.
      Bitmap photo = bitmapCache.get(bNum);

      // A changed tag means the view now belongs to another row, so the result is not drawn here,
      // though it stays cached.
      if ((int) icon.getTag() != i) return;

      setImagePics(photo, icon);
    }
  }

  private class BitmapCache extends LruCache<String, Bitmap> {
    private BitmapCache(int maxSize) {
      super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
      return value.getByteCount();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    }
  }
}
