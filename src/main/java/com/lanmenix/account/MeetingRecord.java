/*
 * Lists the current account's meeting attendance records for today, with the date and weekday in
 * the header. onCreate creates the helper and sets the title, then passes this activity to
 * startTask. onCommunication posts a query under "GetAccMeetingRec", and onSucceed reads the list
 * under that same key and binds five fields per row; onFailed shows an error text instead. Unlike
 * MeetingInfo, nothing is filtered before binding.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

//会议考勤记录
public class MeetingRecord extends Activity implements OnCommunicationListener {

	private ActivityHelper request;

	// 会议签到列表
	private LoadableListView meetingList;

	@Override
	public void onSucceed(int step) {
		// The helper fills this list from the stored "GetAccMeetingRec" response; the key must
		// match the one posted in onCommunication.
		ArrayList<HashMap<String, String>> mrList = new ArrayList<HashMap<String, String>>();
		request.getResponseList("GetAccMeetingRec", mrList);
		// 初始化会议列表
		SimpleAdapter meetingAdapter = new SimpleAdapter(this, mrList,
				R.layout.meeting_record_item, new String[] { "MeetingName",
						"BeginTime", "EndTime", "MRName", "RecordTime" },
				new int[] { R.id.meeting_record_item_name,
						R.id.meeting_record_item_begin_time,
						R.id.meeting_record_item_end_time,
						R.id.meeting_record_item_place,
						R.id.meeting_record_time });

		// The adapter's five keys map in order to the five row view ids, and "RecordTime" fills
		// meeting_record_time.
		meetingList.setAdapter(meetingAdapter);
		meetingList.loadFinish();
	}

	@Override
	public void onFailed(int step) {
		TextView errorView = (TextView) findViewById(R.id.meeting_record_error);
		errorView.setText("无会议考勤记录");
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCommunication(int step) {
		String today = formatDate("yyyyMMdd");
		// The second argument here is "0", while MeetingInfo passes "1" to its query builder; the
		// same yyyyMMdd value bounds both ends of the range.
		String xml = RequestBuilder.buildMeetingRecordQuery(request.getAccount(), "0", today, today);
		return request.postRequest("GetAccMeetingRec", xml);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meeting_record);
		request = new ActivityHelper(this);
		request.setTitleText("会议考勤记录");

		meetingList = (LoadableListView) findViewById(R.id.meeting_record_list);

		request.startTask(this);

		TextView dateView = (TextView) findViewById(R.id.meeting_record_date);
		TextView weekView = (TextView) findViewById(R.id.meeting_record_week);

		dateView.setText(formatDate("yyyy/MM/dd"));
		weekView.setText(getWeekdayText());
	}

	// 获取当前星期的文字描述
	private String getWeekdayText() {
		String weekText = "";

		// 获得当前日期
		Calendar calendar = Calendar.getInstance();
		// 获得星期(int)
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);

		// Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so each of the seven cases
		// covers one day; for example, a Wednesday gives 4 and the text 星期三.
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
		// Formats the current moment on each call; yyyy/MM/dd in onCreate fills the header, and
		// yyyyMMdd fills the request.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		return format.format(new Date());
	}
}
