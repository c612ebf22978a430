/*
 * Lets the user turn pattern unlock and fingerprint unlock on or off, and stores each choice
 * through DataAccess. Turning pattern unlock on while no pattern is stored opens ShapeLocker
 * instead of saving. A broadcast received when that screen returns unchecks the switch if there is
 * still no pattern. The pattern-settings entry is shown only while the pattern switch is checked.
 */
package com.lanmenix.scp50;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

public class UnlockSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private CheckBox shapeSwitch;
    private TextView shapeSettingView;
    private AppHelper helper;
	private ShapeBackReceiver shapeReceiver;
	
	private void setShapeSettingVisible(boolean needSetting) {
		shapeSettingView.setVisibility(needSetting ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setShapeSettingVisible(isChecked);
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles itself before its click listener runs, so isChecked here is already
		// the new state.
		switch (v.getId()) {
		case R.id.unlock_setting_shape_switch:
			Intent intent;
			CheckBox checkButton = (CheckBox)v;
			String shapeKey = DataAccess.getShapeKey();
			// No status is saved when a pattern must be created first; ShapeLocker opens with
			// isModify 2.
			if(checkButton.isChecked() && (shapeKey == null || shapeKey.equals(""))) {
				intent = new Intent(UnlockSetting.this, ShapeLocker.class);
				intent.putExtra("isModify", 2);
				startActivity(intent);
			} else {
				DataAccess.setShapeUnlockStatus(checkButton.isChecked());
			}
			break;
		case R.id.unlock_setting_finger_switch:
			checkButton = (CheckBox)v;
			// 0: 未录入指纹
			if(helper.getDeviceStatus() == 0) {
				helper.showToast(getString(R.string.no_fingerprint));
				checkButton.setChecked(false);
				return;
			}
			DataAccess.setFingerPrintUnlockStatus(checkButton.isChecked());
			break;

		case R.id.unlock_setting_shape_setting:
			// isModify 1 opens ShapeLocker for the pattern that already exists.
			intent = new Intent(this, ShapeLocker.class);
			intent.putExtra("isModify", 1);
			startActivity(intent);
		default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_setting);
		helper = new AppHelper(this);
		
		setTitleText(getString(R.string.unlock_setting));
		
		CheckBox fingerSwitch = (CheckBox)findViewById(R.id.unlock_setting_finger_switch);
		shapeSettingView = (TextView)findViewById(R.id.unlock_setting_shape_setting);
		
		fingerSwitch.setOnClickListener(this);
		// -1: 设备不支持指纹，隐藏开关
		if(helper.getDeviceStatus() == -1)
			fingerSwitch.setVisibility(View.GONE);
		
		// Shown checked only when the stored preference is on and the device status is 1.
		fingerSwitch.setChecked(DataAccess.isUseFingerPrintUnlock() && 
				helper.getDeviceStatus() == 1);
		shapeSwitch = (CheckBox)findViewById(R.id.unlock_setting_shape_switch);
		// The listener is set before setChecked, so restoring a changed state also updates the
		// entry; when the stored state equals the layout's, no change event fires, and the
		// explicit call below sets the entry.
		shapeSwitch.setOnCheckedChangeListener(this);
		shapeSwitch.setChecked(DataAccess.isUseShapeUnlock());
		setShapeSettingVisible(shapeSwitch.isChecked());
		
		shapeReceiver = new ShapeBackReceiver();
        IntentFilter intentFilter = new IntentFilter("actionShapeBack");
        // Receives only broadcasts from senders that hold the given permission; it is unregistered
        // in onDestroy.
        this.registerReceiver(shapeReceiver, intentFilter, "com.lanmenix.scp5x.permission", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(shapeReceiver);
	}

	class ShapeBackReceiver extends BroadcastReceiver
    {
        @Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null)
				return;
			if(action.equals("actionShapeBack")) {
				String shapeKey = DataAccess.getShapeKey();
				// A missing or empty key means no pattern was created; unchecking also hides the
				// entry through onCheckedChanged.
				if(shapeKey == null || shapeKey.equals(""))
					shapeSwitch.setChecked(false);
			}
		}
    }
}
