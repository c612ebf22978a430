/*
 * Shows a list of card pictures, one per row, looking up each row's stored picture by its EPID.
 * setCardPic decodes the Base64 picture from DataAccess, or a bundled raw image when none is
 * stored, and keeps only the top half. It then sizes the ImageView so that half keeps its aspect
 * ratio across the screen width less the side margins. Pictures are decoded on every bind, with no
 * cache.
 */
package com.lanmenix.adapter;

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
import com.lanmenix.scp50.R;
import com.lanmenix.util.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CardPackageAdapter extends BaseAdapter {
  private ArrayList<HashMap<String, String>> data;
  private LayoutInflater                     inflater;
  private Context                            context;

  public CardPackageAdapter(Context context, ArrayList<HashMap<String, String>> listData) {
    data = listData;
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int i) {
    return data.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder viewHolder;

    if (view == null) {
      view = inflater.inflate(R.layout.card_package_item, viewGroup, false);

      viewHolder = new ViewHolder();
      viewHolder.cardPic = (ImageView) view.findViewById(R.id.card_package_item_model);

      view.setTag(viewHolder);
    }
    else {
      viewHolder = (ViewHolder) view.getTag();
    }

    HashMap<String, String> cardData = data.get(i);
    String model = cardData.get("EPID");

    setCardPic(viewHolder.cardPic, model);

    return view;
  }

  private void setCardPic(ImageView imageView, String model) {
    String cardPicBase64 = DataAccess.getCardPic(model);

    try {
      BitmapRegionDecoder decoder;

      // A null or empty stored string selects the bundled card_detail raw image; the stream is
      // closed once the decoder has been built.
      if (cardPicBase64 == null || cardPicBase64.equals("")) {
        InputStream in = context.getResources().openRawResource(R.raw.card_detail);
        try {
          decoder = BitmapRegionDecoder.newInstance(in, false);
        }
        finally {
          in.close();
        }
      }
      else {
        byte[] decode = Base64.decode(cardPicBase64, Base64.DEFAULT);

        decoder = BitmapRegionDecoder.newInstance(decode, 0, decode.length, true);
      }

      int height = decoder.getHeight();
      int width = decoder.getWidth();
      // Only the top half is decoded: a 1000 x 600 picture gives the region from 0,0 to 1000,300.
      Rect rect = new Rect(0, 0, width, height / 2);

      // 截取图片的上半部分
      Bitmap bitmap = decoder.decodeRegion(rect, null);
      decoder.recycle();

      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      // The height comes from the cropped bitmap, so the row matches the scaled half picture
      // rather than the full image.
      params.height = (int) getImageHeight(bitmap.getWidth(), bitmap.getHeight());
      imageView.setLayoutParams(params);
      imageView.setImageBitmap(bitmap);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 计算图片 ImageView 的高度
   */
  private float getImageHeight(float bitmapWidth, float bitmapHeight) {
    DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
    // Available width is the screen width less 20dp on each side. If dp2px gives 60 px for 20dp on
    // a 1080 px screen, that is 1080 - 120 = 960, and a 1000 x 300 half picture gets a height of
    // 960 / 1000 * 300 = 288.
    float width = dm.widthPixels - Utility.dp2px(this.context, 20.0F) * 2;

    return width / bitmapWidth * bitmapHeight;
  }


  private class ViewHolder {
    private ImageView cardPic;
  }
}
