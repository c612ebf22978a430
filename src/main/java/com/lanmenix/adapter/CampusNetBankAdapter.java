/*
 * Binds bank card rows through SimpleAdapter and colors each row by its position. Clicks on a
 * row's unsigned button are passed, with the row position, to the listener given at construction.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.lanmenix.scp50.R;

import java.util.List;
import java.util.Map;

public class CampusNetBankAdapter extends SimpleAdapter implements View.OnClickListener {
  private static final int[] bg = {
    R.drawable.bank_card_bg_red, R.drawable.bank_card_bg_blue,
    R.drawable.bank_card_bg_green};
  private OnUnSignedBtnClickedListener listener;

  public CampusNetBankAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
    String[] from, int[] to, OnUnSignedBtnClickedListener mListener) {
    super(context, data, resource, from, to);
    listener = mListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = super.getView(position, convertView, parent);
    Button unSignedBtn = (Button) view.findViewById(R.id.bank_card_list_item_unsigned);
    // Tag and listener are set on every bind because views are recycled; onClick reads the tag
    // back as the row position.
    unSignedBtn.setTag(position);
    unSignedBtn.setOnClickListener(this);

    // Backgrounds cycle red, blue, green: position 4 gives 4 % 3 = 1, which is blue.
    view.setBackgroundResource(bg[position % 3]);

    return view;
  }

  @Override
  public void onClick(View v) {
    int position = (int) v.getTag();

    listener.onUnSignedBtnClicked(position);
  }

  public interface OnUnSignedBtnClickedListener {
    void onUnSignedBtnClicked(int position);
  }
}
