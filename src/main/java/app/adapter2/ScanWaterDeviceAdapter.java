/*
 * Lists scanned devices with a link button, disabling rows whose owner is another signed-in user.
 * The constructor reads the current user from the "adminInfo" preferences file once, so the enable
 * rule uses that snapshot for the adapter's lifetime. A tap posts a Message carrying the row's
 * device to the supplied Handler.
 */
package app.adapter2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.drawable.ColorRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import app.util.AppUtils;
import app.data.response.DeviceInfo;
import app.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanWaterDeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DeviceInfo> devices;
	private Handler handler;
	private UserInfo settings;
	private SharedPreferences preferences;

	/**
	 * Holds a row's child views; it is stored as the row's tag on first inflation so recycled rows
	 * reuse the lookups.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView macView;
		Button linkButton;
		RelativeLayout deviceLayout;
	}

	public void setDevices(ArrayList<DeviceInfo> devices) {
		this.devices = devices;
		this.notifyDataSetChanged();
	}

	public ScanWaterDeviceAdapter(Context context, List<DeviceInfo> devices,
			Handler handler) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.devices = devices;
		this.handler = handler;
		this.preferences = context.getSharedPreferences(
				"adminInfo", Context.MODE_PRIVATE);
		this.settings = AppUtils.getUserInfo(preferences);
	}

	public int getCount() {
		return devices.size();
	}

	public Object getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.scan_water_device_item,
					parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(ViewIds.name_txt);
			holder.macView = (TextView) convertView
					.findViewById(ViewIds.mac_txt);
			holder.linkButton = (Button) convertView
					.findViewById(ViewIds.link_btn);
			holder.deviceLayout = (RelativeLayout) convertView
					.findViewById(ViewIds.user_scan_list_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo device = devices.get(position);
		// Example: owner 12 with user 3 gives a hint-coloured row and a disabled button; owner 12
		// with user 12 or user 0, or owner 0, gives a white row that can be linked. Every path
		// sets both background and enabled state, since a recycled row may still show the opposite
		// one.
		int owner = device.ownerId;
		// A zero owner id leaves the row linkable. When the current user id is 0, every owned
		// device stays linkable.
		if (owner != 0) {
			// Devices owned by another user cannot be linked
			if (owner != settings.userId && settings.userId != 0) {
				holder.deviceLayout.setBackgroundResource(ColorRes.text_hint);
				holder.linkButton.setEnabled(false);
			} else {
				holder.deviceLayout.setBackgroundResource(ColorRes.white);
				holder.linkButton.setEnabled(true);
			}
		} else {
			holder.deviceLayout.setBackgroundResource(ColorRes.white);
			holder.linkButton.setEnabled(true);
		}
		holder.nameView.setText(device.name);
		holder.macView.setText("MAC：" + device.mac);
		// Storing the device on the button lets the listener, replaced on each bind, read the
		// row's current device after recycling.
		holder.linkButton.setTag(device);
		holder.linkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceInfo info = (DeviceInfo) v.getTag();
				Message msg = new Message();
				msg.obj = info;
				// Unlike the bind adapter, the message is sent on any tap, with what set to 999,
				// so the Handler tells link and bind requests apart by code.
				msg.what = 999;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
