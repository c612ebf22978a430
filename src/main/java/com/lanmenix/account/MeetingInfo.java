/*
 * Shows the current account's meetings for today, with today's date and weekday in the header.
 * onCreate creates the helper first, then passes this activity to startTask. onCommunication posts
 * today's query under the "GetAccMeeting" key, and onSucceed reads the list back under that same
 * key, so the two keys must stay equal. Before binding the list, onSucceed may drop its first
 * entry when that meeting is Mode 3 and the current time lies outside it. onFailed shows an error
 * text instead. Once the window has focus, the record button opens MeetingRecord and a warning
 * badge is placed over the icon.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanmenix.data.PreferenceStore;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

//会议信息
public class MeetingInfo extends Activity implements View.OnClickListener, OnCommunicationListener {

	/**
	 * Created in onCreate before startTask, because every OnCommunicationListener method here relies on it.
	 */
	private ActivityHelper request;

	// 会议列表
	private LoadableListView meetingList;

	@Override
	public void onSucceed(int step) {
		// A new list is built on each success and filled by the helper from the stored
		// "GetAccMeeting" response.
		ArrayList<HashMap<String, String>> meetingListData = new ArrayList<HashMap<String, String>>();
		request.getResponseList("GetAccMeeting", meetingListData);
		// 删除不在会议时间内的会议
		removeExpiredMeetings(meetingListData);

		// The four keys bind by position to the four view ids, so "MRName" fills the place view;
		// both arrays must keep the same length and order.
		SimpleAdapter meetingAdapter = new SimpleAdapter(this,
				meetingListData, R.layout.meeting_info_item, new String[] {
						"MeetingName", "BeginTime", "EndTime", "MRName" },
				new int[] { R.id.meeting_info_item_name,
						R.id.meeting_info_item_begin_time,
						R.id.meeting_info_item_end_time,
						R.id.meeting_info_item_place });

		meetingList.setAdapter(meetingAdapter);
		meetingList.loadFinish();
	}

	@Override
	public void onFailed(int step) {
		TextView errorView = (TextView) findViewById(R.id.meeting_info_error);
		errorView.setText("无待开会议");
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCommunication(int step) {
		// The same yyyyMMdd string is passed as both range bounds, so the query covers only the
		// current day.
		String today = formatDate("yyyyMMdd");
		String xml = RequestBuilder.buildMeetingQuery(request.getAccount(), "1", today, today);
		return request.postRequest("GetAccMeeting", xml);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MeetingRecord.class);
		this.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_info);
		request = new ActivityHelper(this);

		meetingList = (LoadableListView) findViewById(R.id.meeting_info_list);

		request.startTask(this);

		TextView dateView = (TextView) findViewById(R.id.meeting_info_date);
		TextView weekView = (TextView) findViewById(R.id.meeting_info_week);

		dateView.setText(formatDate("yyyy/MM/dd"));
		weekView.setText(getWeekdayText());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// View sizes and window positions are only valid after layout, which is done once the
		// window gains focus; inside onCreate, getWidth would return 0. This block runs again on
		// every focus gain and reapplies the same margins.
		if (hasFocus) {
			// 点击会议考勤记录跳转
			FrameLayout recordBtn = (FrameLayout) findViewById(R.id.meeting_info_record);
			recordBtn.setOnClickListener(this);

			PreferenceStore store = new PreferenceStore(this);
			String recsum = store.read("AllRecSum");
			if (recsum != null) {
				// The compared field comes from the "AccountLogin" response, so that response must
				// already be held by the helper when focus arrives.
				String accountRecsum = request.getResponseField("AccountLogin", "AllRecSum");
				// 比较结果未被使用
				recsum.compareTo(accountRecsum);
			}

			ImageView icon = (ImageView) findViewById(R.id.meeting_info_icon);
			ImageView warning = (ImageView) findViewById(R.id.meeting_info_warning);
			int[] iconLocation = new int[2];
			int[] buttonLocation = new int[2];

			icon.getLocationInWindow(iconLocation);
			recordBtn.getLocationInWindow(buttonLocation);

			// Places the badge's centre on the icon's top-right corner, measured from the button's
			// origin. Example: icon x 40, button x 10, icon width 48, badge width 20 gives 30 + 48
			// - 10 = 68; icon y 120, button y 100, badge height 20 gives 20 - 10 = 10.
			int left = Math.abs(iconLocation[0] - buttonLocation[0]) + icon.getWidth()
					- warning.getWidth() / 2;
			int top = Math.abs(iconLocation[1] - buttonLocation[1]) - warning.getHeight() / 2;

			// The cast needs the badge's parent to be a FrameLayout, so that these margins act as
			// an offset from the parent's top-left corner.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) warning
					.getLayoutParams();
			params.setMargins(left, top, 0, 0);

			warning.setLayoutParams(params);
		}
	}

	// 获取当前星期的文字描述
	private String getWeekdayText() {
		String weekText = "";

		// 获得当前日期
		Calendar calendar = Calendar.getInstance();
		// 获得星期(int)
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);

		switch (weekday) {
		case Calendar.SUNDAY:
			weekText = "星期日";
			break;
		case Calendar.MONDAY:
			weekText = "星期一";
			break;
		case Calendar.TUESDAY:
			weekText = "星期二";
			break;
		case Calendar.WEDNESDAY:
			weekText = "星期三";
			break;
		case Calendar.THURSDAY:
			weekText = "星期四";
			break;
		case Calendar.FRIDAY:
			weekText = "星期五";
			break;
		case Calendar.SATURDAY:
			weekText = "星期六";
			break;
		default:
			break;
		}

		return weekText;
	}

	// 将当前日期和时间格式化为指定格式
	private String formatDate(String pattern) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared;
		// Locale.CHINA keeps the output independent of the device locale.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		return format.format(new Date());
	}

	// 删除不在会议时间内的会议
	private void removeExpiredMeetings(
			ArrayList<HashMap<String, String>> meetings) {
		// Only the first meeting is examined. An empty list has nothing to remove.
		if (meetings.isEmpty())
			return;
		HashMap<String, String> meeting = meetings.get(0);
		// 仅处理 Mode 为 3 的会议数据
		if (!meeting.get("Mode").equals("3"))
			return;

		// 删除不在会议时间内的会议
		String startTime = meeting.get("BeginTime");
		String endTime = meeting.get("EndTime");
		// HH:mm:ss is 24-hour and zero-padded, so string order matches time order as long as
		// BeginTime and EndTime use the same form. Example: begin "09:00:00", end "11:00:00", now
		// "13:30:00" makes endTime.compareTo(nowTime) negative, so the meeting is removed.
		String nowTime = formatDate("HH:mm:ss");
		if (startTime.compareTo(nowTime) > 0 || endTime.compareTo(nowTime) < 0) {
			// Removal happens in place, so onSucceed binds the shortened list.
			meetings.remove(meeting);
		}
	}
}
