/*
 * Counts down on a button after a click. onClick disables the button, and a Timer thread posts a
 * message every second to a Handler tied to the thread that created the view. The Handler updates
 * the label with the seconds left. Once the count passes zero, it re-enables the button, restores
 * idleText and cancels the timer.
 */
package com.sollator.zqxy.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.drawable.StringResIds;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码按钮，点击时先校验关联输入框中的手机号
 */
public class TimeButton extends Button implements View.OnClickListener
{
	private long remainingMillis;// 剩余的毫秒数
	private String suffix = "秒";
	private String idleText = "获取验证码";
	private Timer timer;// 定时器
	private TimerTask timerTask;
	private EditText editText;
	private OnClickListener clickListener;
	private Handler handler;

	public TimeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		new HashMap<String, Long>();
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The tick that shows 0 lowers the value to -1000, so the reset happens in the
				// same message and idleText replaces the 0 label at once. The countdown spans 61
				// ticks, about 60 s.
				TimeButton.this.setText(remainingMillis / 1000 + suffix);
				remainingMillis -= 1000;
				if (remainingMillis < 0)
				{
					TimeButton.this.setEnabled(true);
					TimeButton.this.setText(idleText);
					cancelTimer();
				}
			}
		};
		setOnClickListener(this);
	}

	/**
	 * The null checks and nulling let this run again without a second cancel.
	 */
	private void cancelTimer()
	{
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}

		if (timer != null)
		{
			timer.cancel();
		}
		timer = null;
	}

	/**
	 * With a linked input, the listener runs only for non-empty text that passes isValidPhone;
	 * otherwise a toast is shown. Without one it always runs. Then the button counts down 60 s,
	 * disabled.
	 */
	@Override
	public void onClick(View v)
	{
		if (editText != null)
		{
			if (TextUtils.isEmpty(editText.getText().toString()))
			{
				AppUtils.showToast(getContext(), StringResIds.phonenum_null,
						Gravity.CENTER);
				return;
			} else if (!AppUtils.isValidPhone(editText.getText().toString()))
			{
				AppUtils.showToast(getContext(),
						StringResIds.phonenum_not_irregular, Gravity.CENTER);
				return;

			}

			if (clickListener != null)
			{
				clickListener.onClick(v);
			}
		} else
		{
			if (clickListener != null)
			{
				clickListener.onClick(v);
			}
		}
		setEnabled(false);
		remainingMillis = 60000;
		timer = new Timer();
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(0);
			}
		};
		// A delay of 0 fires the first tick at once, so the label changes right after the click.
		timer.schedule(timerTask, 0, 1000);
	}

	public void setEditText(EditText editText)
	{
		this.editText = editText;
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		// Only the button itself is registered with the View. Any other listener is stored for
		// onClick to call, which keeps outside listeners behind the phone check.
		if (l instanceof TimeButton)
			super.setOnClickListener(l);
		else
			this.clickListener = l;
	}
}
