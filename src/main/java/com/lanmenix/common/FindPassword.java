/*
 * Checks a password security answer, then hands off to ResetAccPassword. Type "1" uses the
 * logged-in account number and hides the ID field; type "2" needs an ID typed by the user. The
 * question list comes from netHelper's cached GetPasswordQuestion response and is fetched with tag
 * 1 when empty. Submitting posts CheckPwdAnswer with tag 2. On success this activity observes
 * CallbackObservable, opens the reset screen and finishes when notified.
 */
package com.lanmenix.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmenix.account.ResetAccPassword;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FindPassword extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnCommunicationListener, Observer {
	private ServerRequest netHelper;
	/**
	 * Rebuilt from the cached response on every loadQuestion call. Positions in onItemClick index
	 * the list that the open popup was built from.
	 */
	private ArrayList<HashMap<String, String>> questions;
	private TextView questionView;
	private EditText idInput, answerInput;
	/**
	 * type comes from the intent and must be non-null, because onCreate, onClick and
	 * onCommunication call equals on it. questionId stays null until a question is picked.
	 */
	private String questionId, type, idNo, answer;
	private ChooseDialog questionPopup;

	/**
	 * 加载问题列表
	 */
	private void loadQuestion() {
		questions = new ArrayList<HashMap<String, String>>();
		netHelper.getList("GetPasswordQuestion", questions);
	}

	/**
	 * 显示问题选择器
	 */
	private void showQuestion() {
		// Questions come from the cached response. When that is empty, tag 1 fetches them, and its
		// success calls back here when it returns any.
		loadQuestion();
		if (questions.size() > 0) {
			questionPopup = new ChooseDialog(FindPassword.this,
					getString(R.string.choose_question),
					R.layout.question_item, questions,
					new String[] { "QuestionContent" },
					new int[] { R.id.pop_window_item_text }, this);

		} else {
			netHelper.startRequest(this, 1);
		}
	}

	@Override
	public void onSucceed(int requestTag) {
		switch (requestTag) {
		case 1:
			// Reloads from the newly cached response and reopens the chooser only if it has
			// entries, so an empty reply does not lead back into another request.
			loadQuestion();
			if (questions.size() > 0) {
				showQuestion();
			}
			break;
		case 2:
			Intent intent = new Intent(this, ResetAccPassword.class);
			intent.putExtra("Type", type);
			intent.putExtra("Answer", answerInput.getText().toString());
			intent.putExtra("QuestionID", questionId);
			intent.putExtra("IDNo", idNo);
			// Registered only after a successful check. update then finishes this screen when
			// notified, and onDestroy unregisters in case that never happens.
			CallbackObservable.getInstance().addObserver(this);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailed(int requestTag) {
		netHelper.showErrorMsg();
	}

	@Override
	public boolean onCommunication(int requestTag) {
		String request;
		switch (requestTag) {
		case 1:
			request = RequestBuilder.buildPasswordQuestion();
			return netHelper.post("GetPasswordQuestion", request);
		case 2:
			// Type "1" identifies the user by netHelper's account number, and any other type by
			// the entered ID.
			request = RequestBuilder.buildCheckPwdAnswer(type.equals("1") ? netHelper
					.getAccNum() : idNo, type, questionId, answer);
			return netHelper.post("CheckPwdAnswer", request);
		default:
			break;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password_commit:
			idNo = idInput.getText().toString();
			// Checks run in order: ID (type "2" only), then answer, then question. The first
			// missing value shows its toast and stops the submission.
			if (type.equals("2") && idNo.equals("")) {
				netHelper.showToast(getString(R.string.please_input_user_name));
				return;
			}
			answer = answerInput.getText().toString();
			if (answer.equals("")) {
				netHelper.showToast(getString(R.string.please_input_answer));
				return;
			}
			if (questionId == null) {
				netHelper.showToast("请选择问题");
				return;
			}
			netHelper.startRequest(this, 2);
			break;
		case R.id.find_password_question:
			netHelper.hideKeyboard();
			// Tapping the question area while the chooser is showing closes it instead of
			// rebuilding it.
			if (questionPopup != null && questionPopup.isShowing()) {
				questionPopup.dismiss();
				return;
			}
			showQuestion();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		Intent intent = getIntent();
		netHelper = new ServerRequest(this);
		netHelper.setTitle(getResources().getString(R.string.find_password));
		type = intent.getStringExtra("Type");

		RelativeLayout questionArea = (RelativeLayout) findViewById(R.id.find_password_question);
		LinearLayout idNoArea = (LinearLayout) findViewById(R.id.find_password_id_area);
		idInput = (EditText) findViewById(R.id.find_password_id);
		Button commitButton = (Button) findViewById(R.id.find_password_commit);
		answerInput = (EditText) findViewById(R.id.find_password_answer);
		questionView = (TextView) findViewById(R.id.find_password_text);
		questionArea.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		if (type.equals("1")) {
			idNoArea.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> question = questions.get(position);
		questionView.setText(question.get("QuestionContent"));
		questionId = question.get("QuestionID");
		questionPopup.dismiss();
	}

	@Override
	protected void onDestroy() {
		CallbackObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Finishes, then stops observing, the same cleanup onDestroy performs.
		finish();
		observable.deleteObserver(this);
	}
}
