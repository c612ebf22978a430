/*
 * Shows an admin screen with three rows that open Bluetooth registration, a capture screen or a
 * number-setting screen. The view is inflated once and cached in contentView, so onCreateView
 * detaches it from any earlier parent before returning it. A single shared listener routes every
 * click by view id.
 */
package app.bill.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sollator.zqxy.ui.AdminDeviceSettingNumberActivity;
import com.sollator.zqxy.ui.admin.AdminCaptureActivity;
import com.sollator.zqxy.ui.admin.BluetoothDeviceRegisterActivity;

import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.util.AppUtils;

/**
 * 	设备登记界面
 */

public class DeviceRegisterFragment extends BaseFragment{
	/**
	 * Private preferences file "adminInfo", opened in onCreate and read once through
	 * AppUtils.getUserInfo.
	 */
	private SharedPreferences prefs3;
	private View contentView;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs3 = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		AppUtils.getUserInfo(prefs3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate and bind only on the first call, so later view lifecycles reuse the same tree
		// and listeners are attached once.
		if (contentView == null) {
			contentView = inflater.inflate(LayoutRes.fragment_register, container, false);
			bindViews(contentView);
		}
		
		// The cached view may still sit in the container from an earlier lifecycle, and Android
		// throws when a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		
		return contentView;
	}
	
	private void bindViews(View view) {
		RelativeLayout bluetoothRegister = (RelativeLayout) view.findViewById(ViewIds.bluetooth_device_register_layout);
		RelativeLayout scanRegister = (RelativeLayout) view.findViewById(ViewIds.scan_device_register_layout);
		RelativeLayout settingNumber = (RelativeLayout) view.findViewById(ViewIds.device_setting_number);
		bluetoothRegister.setOnClickListener(clickListener);
		scanRegister.setOnClickListener(clickListener);
		settingNumber.setOnClickListener(clickListener);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v.getId() == ViewIds.bluetooth_device_register_layout) {
				intent.setClass(getContext(), BluetoothDeviceRegisterActivity.class);
				
			} else if (v.getId() == ViewIds.scan_device_register_layout) {
				intent.setClass(getContext(), AdminCaptureActivity.class);
				// The scan row reuses the capture screen and passes its mode as 0x100 under the
				// capture_type extra.
				intent.putExtra("capture_type", 0x100);
				
			} else if (v.getId() == ViewIds.device_setting_number) {
				intent.setClass(getContext(), AdminDeviceSettingNumberActivity.class);
			}
			startActivity(intent);
		}
	};
	
}
