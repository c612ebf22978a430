/*
 * Lists scanned admin devices, each row holding a bind-or-update button and a usage button. The
 * device list and a Handler are supplied at construction. Rows follow the ViewHolder tag pattern,
 * and each bind stores the row's DeviceInfo on both buttons so the click listeners read the item
 * from the clicked view. Bind clicks are posted to the Handler as message 1001; usage clicks start
 * an air or electricity activity directly. updateDevices swaps in a whole new list and triggers a
 * redraw.
 */
package app.adapter2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.DrawableRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;

import com.sollator.zqxy.ui.AirUsingActivity;
import com.sollator.zqxy.ui.EleUsingActivity;

import app.util.AppUtils;
import app.data.response.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DeviceInfo> devices;
    private Handler handler;

    public DeviceAdapter(Context context, List<DeviceInfo> devices, Handler handler, SharedPreferences pref) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
        this.handler = handler;

        // The pref argument is overwritten with the private "adminInfo" preferences, which are
        // then handed to AppUtils; the instance passed by the caller is not used.
        pref = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        AppUtils.setPreferences(pref);
    }
    /**
     * Stores the given list by reference and asks the attached list view to rebind every row.
     */
    public void updateDevices(ArrayList<DeviceInfo> info){
        this.devices=info;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different device once updateDevices changes
        // the list.
        return position;
    }

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {

        TextView nameText;
        TextView macText;
        Button bindButton;
        Button waterButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    LayoutRes.scan_admin_device_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(ViewIds.name_txt);
            holder.macText = (TextView) convertView.findViewById(ViewIds.mac_txt);
            holder.bindButton = (Button) convertView
                    .findViewById(ViewIds.bind_btn);
            holder.waterButton = (Button) convertView
                    .findViewById(ViewIds.water_btn);

            LinearLayout deviceLayout = (LinearLayout) convertView.findViewById(ViewIds.admin_decive_layout);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceInfo info = devices.get(position);
        holder.nameText.setText(info.name);
        holder.macText.setText("MAC：" + info.mac);
        // A device whose name equals the new_device string is treated as unregistered: its button
        // reads register and the usage button is hidden. Every other device gets update and a
        // visible usage button.
        if (info.name.equals(context.getString(StringResIds.new_device))) {
            holder.bindButton
                    .setBackgroundResource(DrawableRes.dialog_btn4_selecter);
            holder.bindButton.setText(StringResIds.register);
            holder.waterButton.setVisibility(View.GONE);

        } else {
            holder.bindButton
                    .setBackgroundResource(DrawableRes.dialog_btn3_selecter);
            holder.bindButton.setText(StringResIds.update);
            holder.waterButton.setVisibility(View.VISIBLE);

        }
        // The tag is rewritten and the listener replaced on every bind, so a recycled button
        // reports the item at its current position.
        holder.bindButton.setTag(info);
        holder.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo info = (DeviceInfo) v.getTag();
                Message message = new Message();
                // The Handler receives what 1001 with the DeviceInfo in obj.
                message.what = 1001;
                message.obj = info;
                handler.sendMessage(message);
            }
        });

        holder.waterButton.setTag(info);
        holder.waterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo info = (DeviceInfo) v.getTag();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Types 4, 5 and 9 open AirUsingActivity; types 6, 7 and 8 open EleUsingActivity.
                switch (info.type) {
                    case 4:
                    case 5:
                        intent.setClass(context, AirUsingActivity.class);
                        break;
                    case 6:
                        intent.setClass(context, EleUsingActivity.class);
                        break;
                    case 7:
                    case 8:
                        intent.setClass(context, EleUsingActivity.class);
                        break;
                    case 9:
                        intent.setClass(context, AirUsingActivity.class);
                        break;

                }
                // The device is passed in the extras under the key "DeviceInfo" as a Serializable.
                bundle.putSerializable("DeviceInfo", info);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
