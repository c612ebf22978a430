/*
 * Lists bank cards with an icon and the last four digits, each row with a checkbox, and tracks one
 * checked card. checkedPosition and checkedBox remember that card; getView checks only that row
 * and refreshes checkedBox whenever that row is bound again. A click first clears the old check
 * through cancelCheck, then reports the box's new state to OnBankCardCheckChangeListener and, if
 * checked, records the new selection.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.interfaces.OnBankCardCheckChangeListener;
import com.lanmenix.scp50.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BankTransferAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<HashMap<String, String>> bankData;
    private LayoutInflater inflater;
    /**
     * -1 means no card is checked.
     */
    private int checkedPosition = -1;
    /**
     * The checkbox that showed the checked row; since rows are recycled it is valid only while its
     * tag equals checkedPosition.
     */
    private CheckBox checkedBox;
    private OnBankCardCheckChangeListener listener;

    private class ViewHolder {
        ImageView bankIcon;
        TextView tailNum;
        CheckBox checkBox;
    }

    public BankTransferAdapter(Context context, ArrayList<HashMap<String, String>> data,
                               OnBankCardCheckChangeListener l) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.bankData = data;
        this.listener = l;
    }

    @Override
    public int getCount() {
        return bankData.size();
    }

    @Override
    public Object getItem(int position) {
        return bankData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bank_transfer_item, parent, false);

            holder.bankIcon = convertView.findViewById(R.id.bank_transfer_item_icon);
            holder.tailNum = convertView.findViewById(R.id.bank_transfer_item_tail_num);
            holder.checkBox = convertView.findViewById(R.id.bank_transfer_item_check);
            holder.checkBox.setOnClickListener(this);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> one = bankData.get(position);
        // "Icon" holds a drawable resource id written as a decimal string.
        holder.bankIcon.setImageResource(Integer.parseInt(one.get("Icon")));

        String bankCardNum = one.get("BankCardNum");
        // The card number needs at least four characters; for example "12345678" shows as "5678".
        holder.tailNum.setText(bankCardNum.substring(bankCardNum.length() - 4));
        holder.checkBox.setChecked(position == checkedPosition);
        holder.checkBox.setTag(position);
        if (position == checkedPosition)
            checkedBox = holder.checkBox;

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // By the time this runs the click has already toggled the box, so isChecked below gives
        // its new state.
        int position = (int)v.getTag();
        cancelCheck();

        if (checkedPosition == position)
            checkedPosition = -1;

        CheckBox checkBox = (CheckBox)v;
        boolean checked = checkBox.isChecked();
        listener.onBankCardCheckChange(position, checked);

        if (checked) {
            checkedPosition = position;
            checkedBox = checkBox;
        }
    }

    public void cancelCheck() {
        if (checkedPosition == -1)
            return;

        // The stored box may have been rebound to another row, so its tag is compared before it is
        // unchecked.
        if ((int) checkedBox.getTag() == checkedPosition)
            checkedBox.setChecked(false);
        checkedPosition = -1;
    }
}
