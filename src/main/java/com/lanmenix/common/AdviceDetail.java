/*
 * Shows one advice entry from the extras Advice sends. When its status is "3", it requests the
 * reply for its NewsNum and shows the answer area filled from the GetNewsAnswer fields.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

public class AdviceDetail extends Activity implements OnCommunicationListener {
	private ServerRequest netHelper;
	private LinearLayout answerArea;
	private TextView statusView, answerView, answerTimeView, answerOptView;
	private String newsNum;

	/**
	 * 显示答案
	 */
	private void showAnswer() {
		// The status and answer views are revealed only once the reply arrives, together with its
		// answer, time and name.
		statusView.setVisibility(View.VISIBLE);
		answerArea.setVisibility(View.VISIBLE);
		String answer = netHelper.getField("GetNewsAnswer", "Answer");
		String answerTime = netHelper.getField("GetNewsAnswer", "AnswerTime");
		String answerOpt = netHelper.getField("GetNewsAnswer", "OptName");
		answerView.setText(answer);
		answerTimeView.setText(answerTime);
		answerOptView.setText(answerOpt);
	}

	@Override
	public void onSucceed(int requestTag) {
		showAnswer();
	}

	@Override
	public void onFailed(int requestTag) {
		netHelper.showErrorMsg();
	}

	@Override
	public boolean onCommunication(int requestTag) {
		// newsNum is assigned in onCreate just before the request is started.
		String request = RequestBuilder.buildNewsAnswer(newsNum);
		return netHelper.post("GetNewsAnswer", request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_detail);
		netHelper = new ServerRequest(this);
		netHelper.setTitle(getString(R.string.advice_detail));
		TextView theme = (TextView) findViewById(R.id.question_detail_theme);
		TextView date = (TextView) findViewById(R.id.question_detail_date);
		statusView = (TextView) findViewById(R.id.question_detail_status);
		TextView content = (TextView) findViewById(R.id.question_detail_content);
		answerView = (TextView) findViewById(R.id.question_detail_answer);
		answerArea = (LinearLayout) findViewById(R.id.question_detail_answer_area);
		answerTimeView = (TextView) findViewById(R.id.question_detail_answertime);
		answerOptView = (TextView) findViewById(R.id.question_detail_answeropt);
		Bundle bundle = getIntent().getExtras();
		theme.setText(bundle.getString("Title"));
		date.setText(bundle.getString("OptTime"));
		content.setText(bundle.getString("Content"));
		String status = bundle.getString("Status");
		// Status "3" is the only case that fetches a reply; any other or missing status hides the
		// status and answer views. INVISIBLE keeps their space in the layout, unlike GONE.
		if (status != null && status.equals("3")) {
			newsNum = bundle.getString("NewsNum");
			netHelper.startRequest(this);
		} else {
			statusView.setVisibility(View.INVISIBLE);
			answerArea.setVisibility(View.INVISIBLE);
		}
	}
}
