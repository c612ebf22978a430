/*
 * Shows a result screen with a title and message from the intent, plus an optional line of prompt,
 * unit and value. Both back controls and the hardware back key pass onFinish to
 * ActivityObservable's notifyChanged; onFinish itself just finishes this activity.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pay.FinishListener;
import com.lanmenix.util.ActivityObservable;
import com.lanmenix.smartandroid_standard.R;

/**
 * 活动：当前验证成功
 */

public class SuccessActivity extends Activity implements View.OnClickListener, FinishListener
{
	/** 显示信息内容 */
	private void showInfo(Intent intent)
	{
		String promt = intent.getStringExtra("Promt");

		// The info block stays hidden unless a Promt extra is present; Unit and Value are shown as
		// given, even when null.
		if (promt != null)
		{
			((LinearLayout) findViewById(R.id.success_info))
					.setVisibility(View.VISIBLE);

			String msg = intent.getStringExtra("Unit"); // 单位
			String value = intent.getStringExtra("Value"); // 给出字符串类型的计数值

			TextView promtView = (TextView) findViewById(R.id.success_info_promt);
			TextView msgView = (TextView) findViewById(R.id.success_info_msg);
			TextView valueView = (TextView) findViewById(R.id.success_info_value);

			promtView.setText(promt);
			msgView.setText(msg);
			valueView.setText(value);
		}
	}

	/**
	 * 实现结束回调接口
	 */
	public void onFinish()
	{
		finish();
	}
	
	/** 显示页头 */
	public void showTitle(String title)
	{
		// 返回按钮
		TextView back = (TextView) this.findViewById(R.id.success_title_back);
		// 标题
		TextView titleView = (TextView) this.findViewById(R.id.success_title);

		titleView.setText(title);
		back.setOnClickListener(this);
	}

	/**
	 * 按返回键退出
	 */
	public void onBackPressed()
	{
		super.onBackPressed();

		// super runs first, so the default back handling has already begun before the observer is
		// notified.
		ActivityObservable.getInstance().notifyChanged(this::onFinish); // 结束活动
	}

	public void onClick(View v)
	{
		// success_title_back
		// success_back
		ActivityObservable.getInstance().notifyChanged(this::onFinish); // 结束活动
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success);

		Button back = (Button) findViewById(R.id.success_back);
		TextView msgView = (TextView) findViewById(R.id.success_msg);

		// 获取意图
		Intent intent = getIntent();

		// 标题、对话内容
		showTitle(intent.getStringExtra("Title")); // 页头
		msgView.setText(intent.getStringExtra("Msg"));

		back.setOnClickListener(this);
		
		// Runs last, after the title and message are set.
		showInfo(intent);
	}
}
