/*
 * Lists the messages returned by GetLatestNews as an entry point to the per-type lists. onCreate
 * binds the list to displayMessages and fires request 1. On success, loadMessages fills
 * rawMessages, and buildDisplayItems copies each row, splits its time onto two lines and swaps the
 * numeric Type for an icon and title. Tapping a row maps its type to a title and a server type
 * code and opens MessageExpanded with them; the title button opens MessageReceiveSetting.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.interfaces.OnTitleButtonClickedListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestData;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动：我的消息
 */

public class MyMessage extends Activity implements AdapterView.OnItemClickListener,
		OnCommunicationListener, OnTitleButtonClickedListener
{
	private SimpleAdapter adapter; // 新闻适配器
	private LoadableListView messageList; // 消息列表
	private ArrayList<HashMap<String, String>> displayMessages; // 展示的消息数据
	/**
	 * Kept unchanged so selectMessage can read the numeric Type that the display copies replace;
	 * positions match displayMessages.
	 */
	private ArrayList<HashMap<String, String>> rawMessages; // 原始的消息数据
	private ActivityHelper requester; // 请求对象

	private String selectedTitle; // 选中的消息类型标题
	private String selectedType; // 选中的消息类型编号

	/**
	 * 加载最新消息
	 */
	private void loadMessages()
	{
		requester.getResultList("GetLatestNews", rawMessages);
		//从原始数据缓冲到新闻列表中
		buildDisplayItems();

		adapter.notifyDataSetChanged();
		
		messageList.loadFinish();
	}

	/**
	 * 从原始数据缓冲构建展示数据
	 */
	private void buildDisplayItems()
	{
		for (int i = 0; i < rawMessages.size(); i++)
		{
			HashMap<String, String> rawMessage = rawMessages.get(i);
			HashMap<String, String> message = new HashMap<String, String>();

			// 新建新闻项，拷贝一份新的消息信息
			for (String key : rawMessage.keySet())
			{
				// The copy is what gets edited, so rawMessages keeps its original Type and
				// OptTime.
				message.put(key, rawMessage.get(key));
			}

			// 获取新闻项类型
			int index = Integer.parseInt(message.get("Type")) - 1;
			
			//日期与时间分两行显示
			String optTime=message.get("OptTime");
			// A time with exactly one space, such as "A B", becomes "A\nB"; any other shape is
			// shown unchanged.
			String optTimeParts[]= optTime.split(" ");
			String optTimeTemp=(optTimeParts.length==2) ? optTimeParts[0]+"\n"+optTimeParts[1] : optTime;
			message.put("OptTime", optTimeTemp);//时间
			
			// 获取新闻项的类型
			TypedArray icons = getResources().obtainTypedArray(R.array.message_icons);
			// Type is 1-based on the server, hence the minus one above: "1" selects entry 0 of
			// both resource arrays.
			String[] messageTypes = getResources().getStringArray(
					R.array.message_titles);
			// 添加图标信息
			message.put("Icon", icons.getResourceId(index, 0) + "");
			// 添加消息类型
			message.put("Type", messageTypes[index]);
			
			displayMessages.add(message);

			// Recycled on every row, because a new TypedArray is obtained on each iteration.
			icons.recycle();
		}
	}

	/**
	 * 选择展示条款
	 */
	private void selectMessage(int position)
	{
		HashMap<String, String> message = rawMessages.get(position);

		// 获取选中消息项的类型
		int index = Integer.parseInt(message.get("Type")) - 1;
		// 从类型编号转换到类型标题和类型编号
		String[] titles = this.getResources().getStringArray(
				R.array.message_titles);
		// Maps the 0-based index to the type code MessageExpanded sends: Type "5" gives index 4,
		// the fifth title and code "6". Type must be between 1 and 7, or these arrays are overrun.
		String[] types = { "1", "2", "3", "4", "6", "7", "10" };

		// 添加消息类型标题
		selectedTitle = titles[index];
		// 添加消息类型编号
		selectedType = types[index];
	}

	/**
	 * 实现接收设置接口
	 */
	public void onTitleButtonClicked()
	{
		startActivity(new Intent(this, MessageReceiveSetting.class));
	}

	/**
	 * 实现加载完成监听接口
	 */
	public void onSucceed(int requestId)
	{
		if (requestId == 1)
			loadMessages();
	}

	public void onFailed(int requestId)
	{
		// Any failure shows the helper's error text in the list's error state.
		messageList.loadError(requester.getErrorMessage());
	}

	public boolean onCommunication(int requestId)
	{
		String url = null;
		String requestData = null;
		ActivityHelper activity = null;

		switch (requestId)
		{
			// 获取最新消息
			case 1:
				activity = requester;
				url = "GetLatestNews";
				requestData = RequestData.latestNews("4");
				break;

			default:
				// Only request id 1 is handled; any other id sends nothing.
				return false;
		}

		return activity.sendRequest(url, requestData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_message);

		requester = new ActivityHelper(this);

		requester.initTitle(getString(R.string.message_center));

		messageList = (LoadableListView) findViewById(R.id.message_list);

		displayMessages = new ArrayList<HashMap<String, String>>();

		rawMessages = new ArrayList<HashMap<String, String>>();

		adapter = new SimpleAdapter(this, displayMessages, R.layout.my_message_item,
				new String[] { "Icon", "Type", "Title", "OptTime" },
				new int[] { R.id.message_item_icon, R.id.message_item_type,
						R.id.message_item_title, R.id.message_item_time });

		// 设置监听
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(this);

		// 加载请求数据
		requester.startLoadingRequest(MyMessage.this, 1);
	}
	
	/**
	 * 监听点击消息项
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//选择消息
		selectMessage(position);   
		 
		//将消息相关信息传递到详情界面，为新建的活动
		
		Intent intent = new Intent(this, MessageExpanded.class);  //获取意图对象
		
		intent.putExtra("Title", selectedTitle);
		intent.putExtra("Type", selectedType);
		
		startActivity(intent);  //启动Activity
	}
}
