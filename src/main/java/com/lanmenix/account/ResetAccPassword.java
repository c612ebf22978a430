/*
 * Lets the user enter and confirm a new account password and submits it. onCreate keeps the reset
 * type, ID number, question ID and answer from the launching Intent; the commit button checks that
 * both entries match, then request 1 fetches a random number and its success starts request 2,
 * which sends the reset with all these values. On success the activity registers with the shared
 * ActivityObservable and shows a result dialog, and a later notification through update finishes
 * it.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.ActivityObservable;
import com.lanmenix.util.RequestData;
import com.lanmenix.smartandroid_standard.R;

import java.util.Observable;
import java.util.Observer;

public class ResetAccPassword extends Activity implements OnClickListener,
		OnCheckedChangeListener, OnCommunicationListener, Observer {
	private ActivityHelper helper;
	private String type;
	private String idNo;
	private String questionId;
	private String answer;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private String newPassword;
	private String randomNumber;

	// 让密码可见或不可见
	private void setPasswordVisible(EditText input, boolean visible) {
		input.setInputType(visible ? InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.postInvalidate();
		Editable etable = input.getText();
		Selection.setSelection(etable, etable.length());
	}

	/**
	 * 服务端请求成功后的回调函数
	 */
	@Override
	public void onSucceed(int id) {
		switch (id) {
		case 1:
			// The random number is read before request 2 runs because onCommunication puts it into
			// the reset data.
			randomNumber = helper.getResultField("GetRandomNumber", "Random");
			helper.runRequest(this, 2);
			break;
		case 2:
			// Registering only after success means only a completed reset lets a later observable
			// notification close this screen.
			ActivityObservable.getInstance().addObserver(this);
			helper.showResultDialog(getString(R.string.set_password_result),
					getString(R.string.set_password_success));
			break;
		default:
			break;
		}
	}

	/**
	 * 服务端请求失败后的回调函数
	 */
	@Override
	public void onFailed(int id) {
		helper.showError();
	}

	/**
	 * 向服务端发送请求的函数
	 * 
	 * @return 发送请求成功与否
	 */
	@Override
	public boolean onCommunication(int requestId) {
		String page;
		String data;
		switch (requestId) {
		case 1:
			page = "GetRandomNumber";
			data = RequestData.randomNumber();
			break;
		case 2:
			// When the Intent carried no IDNo, the logged-in account number is sent in its place.
			if (idNo == null)
				idNo = helper.getAccNum();
			page = "ResetAccPassword";
			data = RequestData.resetAccPassword(idNo, type, "2", newPassword,
					questionId, answer, randomNumber);
			break;
		default:
			// Any other id sends nothing and reports failure.
			return false;
		}
		return helper.request(page, data);
	}

	/**
	 * 显示密码复选框的回调函数
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		EditText input;
		switch (buttonView.getId()) {
		case R.id.reset_password_new_dis:
			input = newPasswordInput;
			break;
		case R.id.reset_password_confirm_dis:
			input = confirmPasswordInput;
			break;
		default:
			return;
		}
		setPasswordVisible(input, isChecked);
	}

	/**
	 * 按钮点击的回调函数
	 */
	@Override
	public void onClick(View v) {
		newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		// A mismatch only shows a message; no request starts, and newPassword keeps the typed
		// value until the next click.
		if (!newPassword.equals(confirmPassword)) {
			helper.showMessage(getString(R.string.different_password));
			return;
		}
		helper.runRequest(this, 1);
	}

	/**
	 * 创建界面时的回调函数，子类要覆盖父类函数，必须先调用父类函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_acc_password);
		Intent intent = getIntent();
		helper = new ActivityHelper(this);
		type = intent.getStringExtra("Type");
		helper.setTitle(getString(R.string.set_password));
		questionId = intent.getStringExtra("QuestionID");
		answer = intent.getStringExtra("Answer");
		CheckBox newPasswordDis = (CheckBox) findViewById(R.id.reset_password_new_dis);
		CheckBox confirmPasswordDis = (CheckBox) findViewById(R.id.reset_password_confirm_dis);
		newPasswordInput = (EditText) findViewById(R.id.reset_password_new);
		confirmPasswordInput = (EditText) findViewById(R.id.reset_password_confirm);
		Button commit = (Button) findViewById(R.id.reset_password_commit);
		commit.setOnClickListener(this);
		newPasswordDis.setOnCheckedChangeListener(this);
		confirmPasswordDis.setOnCheckedChangeListener(this);
		idNo = getIntent().getStringExtra("IDNo");
	}

	/**
	 * 应用的观察者-被观察者模式的回调函数，当结束其他界面时同时也结束本界面
	 * 
	 * @param data
	 *            与被观察者关联的数据
	 */
	@Override
	public void update(Observable o, Object data) {
		// Removes itself from the observable after finishing, so later notifications no longer
		// reach this finished activity.
		finish();
		o.deleteObserver(this);
	}

}
