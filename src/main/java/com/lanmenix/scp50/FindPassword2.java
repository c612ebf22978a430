/*
 * Second step of password recovery: the user picks a security question from a list fetched once
 * from GetPasswordQuestion, types an answer, and CheckPwdAnswer checks it together with the IDNo
 * passed in. On success the activity registers as an observer of the ActivityObservable singleton
 * and opens FindPassword3 with the id, question id and answer. Any notification from that
 * singleton finishes this activity, and onDestroy removes the registration.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.util.ActivityObservable;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**************************************************************
 * 忘记密码——> 安全问题
 * Forget password -> question page
 *************************************************************/
public class FindPassword2 extends BaseActivity implements View.OnClickListener,
														AdapterView.OnItemClickListener,
														Observer,
														OnCommunicationListener{

	/**
	 * Request codes shared by onCommunication, which sends the request, and onSucceed, which
	 * handles the reply.
	 */
	private static final int CHECK_CODE = 1, QUESTION_CODE = CHECK_CODE + 1;

	private Utility utility;
	private TextView question;
	private EditText answerET;
	private ArrayList<HashMap<String, String>> listData;
	private ChooseDialog questionList;
	/**
	 * id is the IDNo extra; questionID and answer are set in the UI before CHECK_CODE starts and
	 * read when its command is built.
	 */
	private String id, answer, questionID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_protect);
		
		utility = new Utility(this);
		utility.setTitleParams(getString(R.string.security_question));

		question = findViewById(R.id.password_protect_question);
		answerET = findViewById(R.id.password_protect_answer);
		listData = new ArrayList<>();
		
		id = getIntent().getStringExtra("IDNo");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_protect_question:

			// An empty list means the questions have not been fetched, so the request runs once;
			// later clicks reuse listData.
			if(listData.size() == 0){
				utility.showProgressDialog();
				utility.startThread(this, QUESTION_CODE);
			}else{
				showQuestionList();
			}
			break;

		case R.id.password_protect_btn:

			// The answer is checked only after a question is chosen and the trimmed answer is not
			// empty.
			if(questionID == null){
				utility.showToast( getString(R.string.choose_question) );
				break;
			}
			
			answer = answerET.getText().toString().trim();
			if( answer.equals("") ){
				utility.showToast( getString(R.string.please_input_answer) );
				break;
			}
			
			utility.showProgressDialog();
			utility.startThread(this, CHECK_CODE);
			break;
		}
	}

	private void showQuestionList(){
		// A new dialog is built each time, and its item clicks come back to onItemClick.
		questionList = new ChooseDialog(this, getString(R.string.choose_question), R.layout.question_item, listData, new String[]{"QuestionContent"},
				new int[]{R.id.pop_window_item_text}, this);
		questionList.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String content = listData.get(position).get("QuestionContent");
		// The question id, not the text, is what the check command sends.
		questionID = listData.get(position).get("QuestionID");
		question.setText(content);
		
		questionList.dismiss();
	}

	/**
	 * The parameter is named id1, so id below still refers to the IDNo field.
	 */
	@Override
	public boolean onCommunication(int id1) {
		boolean isSuccess = false;
		String cmd;

		switch (id1) {
		case QUESTION_CODE:	
			cmd = Command.getPasswordQuestionCommand();
			isSuccess = utility.request("GetPasswordQuestion", cmd);
			break;
			
		case CHECK_CODE:
			cmd = Command.checkPwdAnswerCommand(id, questionID, answer);
			isSuccess = utility.request("CheckPwdAnswer", cmd);
			break;
		}

		return isSuccess;
	}


	@Override
	public void onSucceed(int id) {
		utility.dismissProgressDialog();

		switch(id){
			case QUESTION_CODE:	
				// Fills listData in place, so the next click on the question field skips the
				// request.
				utility.getMultiterm("GetPasswordQuestion", listData);
				showQuestionList();
				break;
				
			case CHECK_CODE:
				// Registered before FindPassword3 starts, so a notification from a later step can
				// close this page.
				ActivityObservable.getInstance().addObserver(this);
				Intent intent = new Intent(this, FindPassword3.class);
				// this.id is needed because the parameter id hides the field here.
				intent.putExtra("IDNo", this.id);
				intent.putExtra("QuestionID", questionID);
				intent.putExtra("Answer", answer);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onFailed(int id) {
		utility.dismissProgressDialog();
		utility.showErrorMsg();
	}

	@Override
	protected void onDestroy() {
		// Removed here so the singleton does not keep a destroyed activity as an observer.
		ActivityObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification closes this page, whatever data it carries.
		finish();
	}
	
}
