/*
 * Sets a password security question and answer. The question row opens a chooser filled from the
 * GetPasswordQuestion results, fetching them with request 3 when the list is empty; picking an
 * item stores its id and text. Submitting needs a question, an answer and then a password: from a
 * dialog when no CategoryID extra was passed, otherwise from the Password extra. Request 1 then
 * gets a random number, and request 2 sends PasswordProtect with it. On success the screen closes,
 * after a toast when there is no CategoryID, or after opening AccountMain and broadcasting
 * loginActivityFinish when there is one.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmenix.account.AccountMain;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestData;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动:密保问题设置
 */

public class PwdQuestionSet extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnCommunicationListener, OnPasswordCompleteListener
{
	private ActivityHelper requester; // 请求对象
	private TextView question; // 问题内容
	private EditText answer; // 答案

	private ArrayList<HashMap<String, String>> questions; // 问题列表
	private ChooseDialog questionPopupWindow; // 问题选择框

	private String questionContent; // 问题内容
	/**
	 * Set only by onItemClick; null means no question has been chosen yet, which blocks
	 * submission.
	 */
	private String questionId;

	private String password;
	/**
	 * Taken from the launching intent; its presence decides both where the password comes from and
	 * what happens after success.
	 */
	private String categoryID;
	/**
	 * Set from the reply to request 1 and sent in request 2, so request 2 must follow request 1.
	 */
	private String randomNumber;

	/** 加载密保问题 */
	private void loadQuestions()
	{
		// A new list is made each time, so questions from an earlier load are dropped.
		questions = new ArrayList<HashMap<String, String>>();
		requester.getResultList("GetPasswordQuestion", questions);	
	}

	private void showQuestionPopup()
	{
		loadQuestions();
		
		// When nothing is stored yet, request 3 fetches the list, and its success calls back here.
		if (questions.size() > 0)
		{
			questionPopupWindow = new ChooseDialog(
					PwdQuestionSet.this,
					PwdQuestionSet.this.getString(R.string.choose_question),
					R.layout.question_item, questions,
					new String[] { "QuestionContent" },
					new int[] { R.id.pop_window_item_text }, this);
		}
		else
		{
			// 问题列表为空,重新申请
			requester.startRequest(this, 3);
		}
	}

	private void closeLoading()
	{
		requester.closeLoading();
	}

	/** 实现密码输入接口，添加密码 */
	public void onPasswordComplete(String pwd)
	{
		// Replaces any Password extra; request 1 starts only after the dialog supplies the
		// password.
		password = pwd;

		requester.startLoadingRequest(PwdQuestionSet.this, 1);
	}

	/**
	 * 实现数据请求完成监听方法
	 */
	public void onSucceed(int requestId)
	{
		switch (requestId)
		{
			case 1:
				randomNumber = requester.getRandomNumber(); // 获取随机数
				requester.startLoadingRequest(PwdQuestionSet.this, 2);
				break;

			case 2:
				closeLoading(); // 取消请求显示

				if (categoryID == null)
					requester.showToast(getString(R.string.setting_success)); // 提示设置成功
				else
				{
					startActivity(new Intent(this, AccountMain.class));
					sendBroadcast(new Intent("com.lanmenix.data.loginActivityFinish"));
				}

				// Both outcomes close this screen.
				finish();
				break;

			case 3:
				// Fills the shared list from the reply; showQuestionPopup then reloads it into a
				// fresh list before building the chooser.
				requester.getResultList("GetPasswordQuestion", questions);
				if (questions.size() > 0)
					showQuestionPopup();
				break;
		}
	}

	public void onFailed(int requestId)
	{
		// 处理错误请求
		requester.showErrorMessage(); // 显示错误提示
		closeLoading(); // 取消请求显示
	}

	public boolean onCommunication(int requestId)
	{
		String url = null;
		String activityID = null;
		String postData = null;
		ActivityHelper activity = null;

		switch (requestId)
		{
			case 1:
				url = "GetRandomNumber";
				postData = RequestData.randomNumber();
				activity = requester;
				break;

			case 2:
				url = "PasswordProtect";
				// "3" is the fixed category passed to passwordProtect; the "IMEI" and "CODE"
				// arguments are sent as those literal strings.
				activityID = "3"; // 密保类型编号
				postData = RequestData.passwordProtect(activityID, requester.getAccNum(), questionId, questionContent,
						answer.getText().toString(), password,
						"IMEI", "CODE", randomNumber);
				activity = requester;
				break;

			case 3:
				url = "GetPasswordQuestion";
				postData = RequestData.passwordQuestion();
				activity = requester;
				break;

			default:
				return false;
		}

		return activity.sendRequest(url, postData);
	}

	/** 实现单击监听接口 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// A second tap on the question row while the chooser is showing closes it instead of
			// opening another.
			case R.id.password_question_setting_question:
				// 弹起问题选择框
				if (questionPopupWindow != null && questionPopupWindow.isShowing())
					questionPopupWindow.dismiss();
				else
					showQuestionPopup();
				break;

			// The checks run in order, question first and then a non-empty answer, so only the
			// first problem is reported.
			case R.id.password_question_setting_commit:
				// 判断问题和答案是否都输入
				if (questionId == null)
				{
					// 请选择密保问题
					requester
							.showToast(getString(R.string.choose_question));
				}
				else if (answer.getText().toString().equals(""))
				{
					// 请输入密保答案
					requester
							.showToast(getString(R.string.please_input_answer));
				}
				else
				{
					// categoryID为空时需先输入密码
					if (categoryID == null)
					{
						requester.showPasswordDialog(this);
					}
					else
					{
						requester.startLoadingRequest(PwdQuestionSet.this, 1);
					}
				}
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_question_set);
		requester = new ActivityHelper(this);

		requester.initTitle(getString(R.string.security_setting));

		// 接收传递数据
		Intent intent = getIntent();
		// Null when the caller passes none, which makes commit ask for a password.
		categoryID = intent.getStringExtra("CategoryID");
		password = intent.getStringExtra("Password");

		RelativeLayout questionChoice = (RelativeLayout) this
				.findViewById(R.id.password_question_setting_question);
		questionChoice.setOnClickListener(this);

		// 引用组件
		question = (TextView) findViewById(R.id.password_question_setting_text);
		Button submitSetting = (Button) findViewById(R.id.password_question_setting_commit);

		answer = (EditText) findViewById(R.id.password_question_setting_answer);

		submitSetting.setOnClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// 得到问题内容
		questionContent = questions.get(position).get("QuestionContent");
		question.setText(questionContent);

		// 得到问题ID号
		questionId = questions.get(position).get("QuestionID");

		// Closes the chooser once a question is picked.
		questionPopupWindow.dismiss();
	}
}
