/*
 * Lists nearby devices as rows with a bind button, greying out and disabling rows owned by a
 * different user. The current user is read once from the given preferences in the constructor, so
 * later changes there are not seen by this adapter. Tapping an enabled button posts a Message to
 * the supplied Handler carrying that row's device, and the Handler decides what binding means.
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
import app.drawable.StringResIds;
import app.drawable.ViewIds;

import app.util.AppUtils;
import app.data.response.DeviceInfo;
import app.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class BindDeviceAdapter extends BaseAdapter {
	private List<DeviceInfo> devices;
	private LayoutInflater inflater;
	private UserInfo config;
	private Handler handler;
	private Context context;

	/**
	 * Caches a row's four child views; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView macView;
		Button bindButton;
		RelativeLayout deviceLayout;
	}

	public void setDevices(ArrayList<DeviceInfo> devices) {
		this.devices = devices;
		this.notifyDataSetChanged();
	}

	public BindDeviceAdapter(Context context, List<DeviceInfo> devices,
			Handler handler, SharedPreferences preferences) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.devices = devices;
		this.config = AppUtils.getUserInfo(preferences);
		this.handler = handler;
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
			convertView = inflater.inflate(LayoutRes.scan_brathe_device_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(ViewIds.name_txt);
			holder.macView = (TextView) convertView.findViewById(ViewIds.mac_txt);
			holder.bindButton = (Button) convertView.findViewById(ViewIds.bind_btn);
			holder.deviceLayout = (RelativeLayout) convertView.findViewById(ViewIds.user_decive_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo device = devices.get(position);
		// Example: owner 5 with user 7 gives a grey row and a disabled button; owner 5 with user 5
		// or user 0, and owner 0 with any user, give a white enabled row. Both branches set
		// background and enabled state because a recycled row may still carry the opposite state.
		int owner = device.ownerId;
		// Rows with no owner are always shown enabled. When the current
		// user id is 0, every owned device stays enabled.
		if (owner != 0) {
			// Devices owned by another user cannot be bound
			if (owner != config.userId && config.userId != 0) {
				holder.deviceLayout.setBackgroundResource(ColorRes.text_hint);
				holder.bindButton.setEnabled(false);
			} else {
				holder.deviceLayout.setBackgroundResource(ColorRes.white);
				holder.bindButton.setEnabled(true);
			}
		} else {
			holder.deviceLayout.setBackgroundResource(ColorRes.white);
			holder.bindButton.setEnabled(true);
		}
		holder.nameView.setText(device.name);
		holder.macView.setText("MAC：" + device.mac);
		holder.bindButton.setText(StringResIds.bind);
		// The device is kept on the button, so the listener reads the device of the row as
		// currently bound, not the one the view was first created for.
		holder.bindButton.setTag(device);
		holder.bindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeviceInfo info = (DeviceInfo) v.getTag();
				String type = ((TextView) v).getText().toString();
				// The message is sent only when the button's label equals the bind string, which
				// getView sets just above on every bind.
				if (type.equals(context.getString(StringResIds.bind))) {
					Message msg = new Message();
					msg.obj = info;
					// The what code is 998 and obj is the device; the receiving Handler dispatches
					// on that code.
					msg.what = 998;
					handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}
}
