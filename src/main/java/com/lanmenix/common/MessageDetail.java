/*
 * Shows one broadcast message. onCreate sets the layout and title, then fills the title, author,
 * HTML content and time from the launching intent's extras. When the HasAffix extra is nonzero, it
 * reads the attachment list and adds one clickable row per attachment. Clicking a row uses the
 * row's tag as an index into that same list to open BroadcastAffix with the attachment's id, name
 * and length.
 */
package com.lanmenix.common;

import com.lanmenix.scp50.BroadcastAffix;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.util.ActivityHelper;
import com.lanmenix.smartandroid_standard.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动：系统消息详情查看
 */

public class MessageDetail extends Activity implements View.OnClickListener
{	
	/**
	 * Filled by loadAffixes and read by onClick; row tags are indexes into this list, so it must
	 * not be reordered after the rows are added.
	 */
	private ArrayList<HashMap<String, String>> affixes;  //附件列表
	
	/** 将大小转换为适当单位 */
	private String formatSize(int size) 
	{
		String result = "";
		
		DecimalFormat format = new DecimalFormat("0.00"); 
		// Integer division picks the unit: below 1048576 bytes the quotient is 0 and kilobytes are
		// used, e.g. 512000 gives "500.00K" and 3145728 gives "3.00M". Sizes under 1024 still show
		// in K, e.g. 100 gives "0.10K".
		if (size/(1024*1024) == 0) 
		{
			result = format.format((float)size/1024) + "K";
		} 
		else 
		{
			result = format.format((float)size/(1024*1024)) + "M";
		} 

		return result;
	}
	
	/** 显示消息基本信息 */
	private void showBroadcastInfo()
	{
		//引用组件
		TextView title = (TextView) findViewById(R.id.message_detail_title);
		TextView author = (TextView) findViewById(R.id.message_detail_author);
		TextView content = (TextView) findViewById(R.id.message_detail_content);
		TextView time = (TextView) findViewById(R.id.message_detail_time);
		
		Intent intent = getIntent();  //意图对象
		Bundle data = intent.getExtras();  //传递的数据
		
		//若数据为空
		if(data == null)
		{
			// Without extras, the four fields keep their layout defaults.
			return;
		}
		
		//详情页面基本信息设置
		title.setText(data.getString("Title"));
		author.setText(data.getString("IssuerName"));
		// Content arrives as HTML and is rendered as styled text, not shown with its tags.
		content.setText(Html.fromHtml(data.getString("Content")));
		time.setText(data.getString("OptTime"));
	}
	
	/** 显示消息附件 */
	private void showAffixes(ArrayList<HashMap<String, String>> affixes)
	{
		LinearLayout affix = (LinearLayout) findViewById(R.id.message_detail_affix);  //引用父组件
		
		//添加附件信息
		for(int i = 0; i < affixes.size(); i++)
		{
			//定义并加载项布局
			View view = LayoutInflater.from(this).inflate(R.layout.affix_info, affix, false);
			TextView name = (TextView) view.findViewById(R.id.affix_info_name);  //文件名称
			TextView length = (TextView) view.findViewById(R.id.affix_info_size);   //文件大小
			HashMap<String, String> affixMap = affixes.get(i);  //当前获取的附件信息
			name.setText(affixMap.get("AffixName"));
			// AffixLength is a byte count string; it must parse as an int, or parseInt throws.
			length.setText(formatSize(Integer.parseInt(affixMap.get("AffixLength"))))    ;
			
			// The tag holds the row's position in affixes, so onClick finds the attachment without
			// searching.
			view.setTag(i);  //设置附件标签
			view.setOnClickListener(this);  //单击事件监听
			
			affix.addView(view);
		}
	}
	
	/** 获取消息附件 */
	private void loadAffixes()
	{
		Intent intent = getIntent();  //获取意图对象
		
		// Created before the HasAffix check, so onClick never sees a null list.
		affixes = new ArrayList<HashMap<String,String>>();  //初始化附件列表
		
		//判断是否的有附件列表
		if(intent.getIntExtra("HasAffix", 0) == 0)
		{
			// MessageExpanded passes 1 only after its GetBroadcastAffix request succeeds and 0
			// otherwise, so a missing or zero extra builds no rows.
			return;
		}
		
		//获取消息附件
		ActivityHelper requester = new ActivityHelper(this);  //请求对象
		// Fills affixes from the results kept for GetBroadcastAffix, the request MessageExpanded
		// sends before opening this screen.
		requester.getResultList("GetBroadcastAffix", affixes);
		
		showAffixes(affixes);  //显示附件列表
	}
	
	public void onClick(View v) 
	{
		// The tag is set in showAffixes, and only attachment rows register this listener.
		int index = (Integer) v.getTag();  //获取附件位置
		
		HashMap<String, String> affixMap = affixes.get(index);  //获取附件信息
		
		//将附件相关信息传递到附件详情界面，为新建的活动
		
		Intent intent = new Intent(this, BroadcastAffix.class);  //获取意图对象
		
		intent.putExtra("FileID", affixMap.get("FileID"));	
		intent.putExtra("AffixName", affixMap.get("AffixName"));	
		intent.putExtra("AffixLength", affixMap.get("AffixLength"));	
		
		startActivity(intent);  //启动Activity
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		
		//生成标题
		ActivityHelper completor = new ActivityHelper(this);
		completor.initTitle(getString(R.string.message_detail));
		showBroadcastInfo();  //显示消息基本信息
		
		loadAffixes();  //加载附件列表
	}
}
