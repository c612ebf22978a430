/*
 * Pages through the messages of one type. onCreate reads the Title and Type extras, binds the list
 * to displayNews and fires request 241, whose reply gives the total count. onSucceed then calls
 * loadNextPage, which advances a 15-row window and fires request 242; loadNews appends that reply.
 * onCommunication builds both GetNews bodies from the shared pageStart, pageEnd and allRecSum
 * fields. A tapped row with attachments first fires request 1 for them, then opens MessageDetail
 * whether that request succeeds or fails.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import app.pay.FinishListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestData;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动：查看某种类型消息列表
 */

public class MessageExpanded extends Activity implements AdapterView.OnItemClickListener, OnCommunicationListener, FinishListener
{ 
	private ActivityHelper requester;   //请求对象
	private String newsType;  //消息类型
	/**
	 * Kept in the same order as displayNews, so one list position indexes both; openDetail sends
	 * these untrimmed rows.
	 */
	private ArrayList<HashMap<String, String>> rawNews;  //原消息数据
	private ArrayList<HashMap<String, String>> displayNews;   //展示消息数据
	private SimpleAdapter adapter;  //数据适配器
	private LoadableListView newsListView;   //数据列表
	
	/**
	 * pageStart and pageEnd are the 1-based inclusive bounds of the last requested page; 0 means
	 * none has been requested yet.
	 */
	private int pageStart = 0;  //记录分页参数
	private int pageEnd = 0;
	private int allRecSum = 0;   //记录请求数据的总条数
	
	private int itemPosition;  //列表项位置
	private String newsNum;  //消息唯一编号
	
	/** 获取消息 */
	private void loadNews()
	{
		ArrayList<HashMap<String, String>> pageNews = new ArrayList<HashMap<String, String>>();
		requester.getResultList("GetNews", pageNews);
		rawNews.addAll(pageNews);
		
		//构造数据列表
		for(int i = 0; i < pageNews.size(); i++)
		{
			//获取原始数据
			HashMap<String, String> rawNewsMap = pageNews.get(i);
			HashMap<String, String> newsMap = new HashMap<String, String>();
			
			//数据格式转换
			for(String key: rawNewsMap.keySet())
			{
				String content = rawNewsMap.get(key);
				
				//若是消息详情，则截取部分显示
				if(key.equals("Content"))
				{
					Spanned spanned = Html.fromHtml(content);
					String temp = "";
					int end = 0;
					boolean hasPoint = false;
					
					// Content is stripped of HTML and cut to 60 characters. For example, a
					// 75-character text shows its first 60 plus "...", while a 40-character text
					// shows in full.
					if(spanned.length() > 60)
						hasPoint = true;
					
					end = hasPoint == true ? 60: spanned.length();
					temp = spanned.subSequence(0, end).toString();
					
					//是否添加省略点
					if(hasPoint)
						content = temp + "...";
					else
						content = temp;
				}
				
				newsMap.put(key, content);
			}
			
			displayNews.add(newsMap);  //加入展示列表中
		}
		
		adapter.notifyDataSetChanged();
		
		// Tells the list the page has arrived, so it can accept another load.
		newsListView.loadFinish();  //通知加载成功
	}
	
	//加载下一页消息
	private void loadNextPage()
	{
		// Trace with allRecSum 20: the first call gives 1..15, the second 16..20 after capping,
		// and the third sees pageStart 21 > 20 and only ends the loading state. With allRecSum 0,
		// nothing is requested.
		pageStart = pageEnd + 1;
		
		if(pageStart > allRecSum)
		{
			
			newsListView.loadFinish();
			return;
		}
		
		pageEnd = pageEnd + 15;
		
		// Caps the last page at the total, so the request never asks past it.
		if(pageEnd > allRecSum)
			pageEnd = allRecSum;
		
		//翻页，直接加载新数据
		requester.startLoadingRequest(MessageExpanded.this, 242);
	}
	
	/** 打开消息详情 */
	private void openDetail(int isSub)
	{
		//将数据传递到消息详情界面，为新建的活动
		
		Intent intent = new Intent(this, MessageDetail.class);  //获得意图对象
		Bundle data = new Bundle();  //定义传递数据对象
		HashMap<String, String> map = rawNews.get(itemPosition);  //获得该位置的消息信息
		
		//将消息信息传递给详情界面
		for(String key: map.keySet())
		{
			data.putString(key, map.get(key));
		} 
		
		intent.putExtras(data);  //传递数据
		// Tells MessageDetail whether to read the attachment list; the value is 1 only on the
		// success path of request 1.
		intent.putExtra("HasAffix", isSub);
		
		startActivity(intent);  //启动详情活动
	}

	/**
	 * 实现数据请求完成监听方法
	 */
	public void onSucceed(int requestId) 
	{
		switch(requestId)
		{
			case 241:
				// Request 241 was sent with pageStart, pageEnd and allRecSum all 0, and only the
				// AllRecSum field of its reply is read here.
				allRecSum = Integer.parseInt(requester.getResultField("GetNews", "AllRecSum"));
				loadNextPage();
				break;
				
			case 242:
				loadNews();
				break;
			
			case 1:
				openDetail(1);
				break;
		}
	}
	
	//重新查询总条数
	public void onFinish() 
	{
		// Clears the total before request 241, so the count query is sent with 0 as on the first
		// load.
		allRecSum = 0;
		requester.startLoadingRequest(MessageExpanded.this, 241);
	}
	
	public boolean onCommunication(int requestId) 
	{
		String postData = null;  //请求参数
		ActivityHelper activity = null;    //活动对象
		String url = null;  // 处理url
		
		switch(requestId)
		{
			// Request 1 asks for the attachments of the message chosen in onItemClick, using the
			// newsNum set there.
			case 1: 
				url = "GetBroadcastAffix";
				postData = RequestData.broadcastAffix(newsNum);
				activity = requester;
				break;
			
			// Requests 241 and 242 both land here; they differ only in the page fields current
			// when each is sent.
			default:
				url = "GetNews";
				postData = RequestData.news("0", "0", "1", newsType, pageStart + "", pageEnd + "", allRecSum + "");
				activity = requester;
				break;
		}
		
		return activity.sendRequest(url, postData);
	}

	public void onFailed(int requestId) 
	{
		if(requestId == 1)
		{
			// A failed attachment request still opens the detail, just without attachments.
			openDetail(0);
		}
		else
		{
			newsListView.loadError(requester.getErrorMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_expanded);
		
		requester = new ActivityHelper(this);  //为请求和验证对象
		
		newsListView = (LoadableListView) findViewById(R.id.message_expanded_list);  //获取消息列表
		
		displayNews = new ArrayList<HashMap<String,String>>();  //数据列表
		rawNews = new ArrayList<HashMap<String,String>>();
		
		//初始化列表适配器
		adapter = new SimpleAdapter(this, displayNews, R.layout.message_expanded_item, 
				new String[]{"OptTime", "Title", "Content", "IssuerName"}, 
				new int[]{R.id.message_expanded_item_time, R.id.message_expanded_item_title, 
				R.id.message_expanded_item_content, R.id.message_expanded_item_author});
		
		Intent intent = this.getIntent();  //获取意图
		String title = intent.getStringExtra("Title");  //消息标题
		
		requester.initTitle(title);  //生成标题
		
		newsType = intent.getStringExtra("Type");  //确定消息类型
		
		//设置监听事件
		newsListView.setAdapter(adapter);  //设置列表适配器
		newsListView.setOnItemClickListener(this);   //列表项监听
		newsListView.setOnLoadingListener(this);   //列表加载监听
		
		//首次加载数据
		requester.startLoadingRequest(MessageExpanded.this, 241);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Stored because openDetail runs later, from onSucceed or onFailed, after this call
		// returns.
		itemPosition = position;
		HashMap<String, String> newsMap = rawNews.get(position);  //选中的消息信息
		
		//若是HasAffix为0，即没有附件，直接打开详细消息页面
		if(newsMap.get("HasAffix").equals("1"))
		{
			// Only HasAffix "1" triggers the attachment request; any other value opens the detail
			// directly. The key must be present, or equals throws.
			newsNum = newsMap.get("NewsNum");
			requester.startLoadingRequest(MessageExpanded.this, 1);
		}
		else
		{
			openDetail(0);
		}
	}
}
