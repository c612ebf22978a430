/*
 * Lets the user switch message receipt on or off for each message type. onCreate registers a
 * receiver for "_messageSwitchAction" broadcasts and fires request 1 for the current settings.
 * loadSettings then gives each row an icon and title and rebuilds the switch adapter with one
 * state per row. A broadcast carrying "_switchPosition" picks a row, stores its type and the
 * flipped flag in typeNum and receiveFlag, and fires request 2; on success, every row of that type
 * takes the new flag. The receiver is unregistered in onDestroy.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ListView;

import com.lanmenix.adapter.SwitchAdapter;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestData;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动:消息接收设置
 */

public class MessageReceiveSetting extends Activity implements OnCommunicationListener
{
	private SwitchReceiver switchReceiver;
	private SwitchAdapter switchAdapter;
	private ArrayList<HashMap<String, String>> settings;
	private ActivityHelper requester;
	/**
	 * Holds one entry per row of settings, in the same order; it is replaced whenever loadSettings
	 * runs.
	 */
	private boolean[] switchStates;
	
	private String typeNum;  //消息类型编号
	private String receiveFlag;  //接收消息标识，是否接收消息
	
	/** 广播接收器 */
	private class SwitchReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Gives -1 when the extra is missing, which the range check below rejects.
			int index = intent.getIntExtra("_switchPosition", -1);
			
			//位置超出列表范围时不处理
			if(index < 0 || index >= settings.size())
				return;
			
			//获取该项位置信息
			HashMap<String, String> item = settings.get(index);
			
			typeNum = item.get("TypeNum");
			// IsReceive "1" becomes "2" and any other value becomes "1". The flag is sent in
			// request 2 and applied to the rows only after that request succeeds.
			String isReceive = item.get("IsReceive");
			
			//判断是否接收
			if(isReceive.equals("1"))
				receiveFlag = "2";
			else
				receiveFlag = "1";
			
			requester.startLoadingRequest(MessageReceiveSetting.this, 2);
		}
	}
	
	/**
	 * 加载设置信息
	 */
	private void loadSettings()
	{
		// The array below is sized after this list is filled, so it matches the row count the
		// adapter sees.
		requester.getResultList("GetNewsReceiveParams", settings);
		
		//初始化开关数组
		switchStates = new boolean[settings.size()];
		
		for(int i=0; i<settings.size(); i++)
		{
			HashMap<String, String> item = settings.get(i);
			String type = item.get("Type");
			String isReceive = item.get("IsReceive");   //接收标识，是否接收
			
			//填补每项数据
			//添加开关状态信息
			switchStates[i] = isReceiveEnabled(isReceive);	
			// fillItem runs after Type and IsReceive are read because it overwrites Type with a
			// display title; the server value survives in TypeNum.
			fillItem(type, item);
			
		}
		
		// A new adapter replaces the one made in onCreate, so the switches use the array sized for
		// these rows.
		switchAdapter = new SwitchAdapter(this, settings, R.layout.message_setting_item, 
				new String[] { "Icon", "Type" }, 
				new int[] { R.id.message_setting_item_icon, R.id.message_setting_item_title}, 
				R.id.message_setting_item_switch, switchStates);
		((ListView) findViewById(R.id.message_setting_list)).setAdapter(switchAdapter);
	}
	
	/**
	 * 填补每一项数据
	 */
	private void fillItem(String type, HashMap<String, String> item)
	{
		Resources resources = getResources();  //该上下文的资源对象
		TypedArray icons = resources.obtainTypedArray(R.array.message_icons);
		String[] messageTypes = resources.getStringArray(R.array.message_titles);
		// The server's Type is used directly as an index into both resource arrays, e.g. "2" picks
		// the third icon and title, so it must be within their length.
		int index = Integer.parseInt(type); //解释返回的消息类型
		
		//添加消息类型编号
		item.put("TypeNum", type);
		//添加图标信息
		item.put("Icon", icons.getResourceId(index, 0) + "");
		//添加消息标题
		item.put("Type", messageTypes[index]);
		
		// Returns the TypedArray to the resources once the icon id is read.
		icons.recycle();
	}

	/** 判断是否接收 */
	private boolean isReceiveEnabled(String isReceive)
	{
		// The server value is compared with the receive string resource, so the switch is on only
		// for an exact match.
		return isReceive.equals(this.getString(R.string.receive));
	}
	
	public void onSucceed(int requestId) 
	{
		switch(requestId)
		{
			case 1:
				loadSettings();
				break;	
			case 2:
				//更新该项的接收标识
				for(int i=0; i<settings.size(); i++)
				{
					HashMap<String, String> item = settings.get(i);
					// Matches on TypeNum rather than position, so every row with that type is
					// updated.
					if(typeNum.equals(item.get("TypeNum")))
					{
						item.put("IsReceive", receiveFlag);
						switchStates[i] = isReceiveEnabled(receiveFlag);
					}
				}
				break;
		}
	}

	public void onFailed(int requestId) 
	{
		// When the settings fetch fails with Code "0", request 2 is sent for type numbers 0
		// through 6, each with flag "1". Each iteration sets typeNum and receiveFlag before
		// starting its request.
		if(requestId == 1 && requester.getResultField("GetNewsReceiveParams", "Code").equals("0"))
		{
			//一次性提交所有设置
			for(int i=0; i<7; i++)
			{
				typeNum = i + "";
				receiveFlag = "1";
				requester.startLoadingRequest(MessageReceiveSetting.this, 2);
			}
		}
		else
			requester.showErrorMessage();
	}

	public boolean onCommunication(int requestId) 
	{
		switch(requestId)
		{
			case 1:
				String postData = RequestData.newsReceiveParams(requester.getAccNum(), "1");
				return requester.sendRequest("GetNewsReceiveParams", postData);
				
			
			case 2:
				String postData2 = RequestData.setNewsReceiveParams(requester.getAccNum(), "1", typeNum, receiveFlag);
				return requester.sendRequest("SetNewsReceiveParams", postData2);
				
		}
		
		// Unknown request ids send nothing.
		return false;
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_setting);

		requester = new ActivityHelper(this);
		requester.initTitle(getString(R.string.message_setting));
		
		ListView settingList = (ListView) findViewById(R.id.message_setting_list);
		
		settings = new ArrayList<HashMap<String,String>>();

		switchAdapter = new SwitchAdapter(this, settings, R.layout.message_setting_item, 
				new String[] { "Icon", "Type" }, 
				new int[] { R.id.message_setting_item_icon, R.id.message_setting_item_title}, 
				R.id.message_setting_item_switch, switchStates);
		
		settingList.setAdapter(switchAdapter);
		
		IntentFilter intentFilter = new IntentFilter("_messageSwitchAction");
		switchReceiver = new SwitchReceiver();
		registerReceiver(switchReceiver, intentFilter);

		requester.startRequest(this, 1);
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(switchReceiver);
	}
}
