/*
 * Sets a new card password and then moves the user on. Submitting validates the input, then runs
 * two chained requests: code 1 fetches a random number, and its success starts code 2, which sends
 * ModifyAccPassword with the old password, the new one and that number. After success, a user
 * whose security questions are already set goes to AccountMain and a broadcast closes the login
 * screen; otherwise PwdQuestionSet opens with the new password. An old-password field appears only
 * when the login name differs from the stored person ID, ID number and phone.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmenix.common.PwdQuestionSet;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.Observable;
import java.util.Observer;

public class ForceSetPassword extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
									OnCommunicationListener, Observer {
	private ServerRequest helper;
	private EditText newPasswordInput;
	private EditText confirmInput;
	private EditText originalInput;
	/**
	 * randomNumber is filled by request 1 and used by request 2.
	 */
	private String randomNumber;
	/**
	 * oldPassword starts as the Password extra and is replaced by typed input when the original
	 * field is shown.
	 */
	private String oldPassword;
	private String newPassword;

	/**
	 * Switches between visible and masked text, then puts the cursor back at the end of the text.
	 */
	private void setPasswordVisible(EditText editText, boolean show) {
		if (show){
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		editText.postInvalidate();
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void onSucceed(int requestCode) {
		if (requestCode == 1) {
			// Request 2 starts only after this, so randomNumber is set before onCommunication
			// builds the modify request.
			randomNumber = helper.getRandomNumber();
			helper.startRequestWithCode(this, 2);
		} else if (requestCode == 2) {
			String questionSetted = helper.getField("AccountLogin", "QuestionSetted");
			// Only "1" counts as having questions set.
			if (questionSetted.equals("1")) {
				Intent intent = new Intent(this, AccountMain.class);
				startActivity(intent);
				Intent closeLogin = new Intent("com.lanmenix.data.loginActivityFinish");
				sendBroadcast(closeLogin);
			} else {
				Intent intent = new Intent(this, PwdQuestionSet.class);
				intent.putExtra("CategoryID","force");
				intent.putExtra("Password", newPassword);
				startActivity(intent);
			}
			// Runs in both branches, so this screen is closed after a successful change.
			finish();
		}
	}

	@Override
	public void onFailed(int requestCode) {
		helper.showErrorMessage();
	}

	@Override
	public boolean onCommunication(int requestCode) {
		String requestContent;
		String requestName;
		if (requestCode == 1) {
			requestContent = RequestBuilder.buildRandomNumber();
			requestName = "GetRandomNumber";
		} else {
			// Reread at send time and kept so it can be passed on to PwdQuestionSet.
			newPassword = newPasswordInput.getText().toString().trim();
			requestContent = RequestBuilder.buildModifyPassword(helper.getAccNum(), "2", "1", oldPassword,
					newPassword, randomNumber);
			requestName = "ModifyAccPassword";
		}
		return helper.postRequest(requestName, requestContent);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		EditText editText;
		// Only the two visibility checkboxes act; any other id is ignored.
		switch (view.getId()) {
		case R.id.reset_password_new_dis:
			editText = newPasswordInput;
			break;
		case R.id.reset_password_confirm_dis:
			editText = confirmInput;
			break;
		default:
			return;
		}
		setPasswordVisible(editText, isChecked);
	}

	@Override
	public void onClick(View v) {
		String newPwd = newPasswordInput.getText().toString().trim();
		String newPwdConfirm = confirmInput.getText().toString().trim();
		// originalInput is non-null only when onCreate showed the field; otherwise oldPassword
		// keeps the Password extra.
		if (originalInput != null) {
			oldPassword = originalInput.getText().toString().trim();
			if (oldPassword.equals("")) {
				helper.showToast("请输入校园卡原密码");
				return;
			}
		}
		// Both fields are trimmed before comparing, so surrounding spaces do not cause a mismatch.
		if (!newPwd.equals(newPwdConfirm)) {
			Toast.makeText(ForceSetPassword.this, R.string.different_password, Toast.LENGTH_SHORT).show();
			return;
		}
		helper.startRequestWithCode(this, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_acc_password);
		Intent intent = getIntent();
		helper = new ServerRequest(this);
		oldPassword = intent.getStringExtra("Password");
		String userName = intent.getStringExtra("Name");
		String personID = helper.getField("AccountLogin", "PersonID");
		String idNo = helper.getField("GetAccInfo", "IDNo");
		String phone = helper.getField("GetAccInfo", "Phone");
		// The old-password field is shown only when the login name matches none of the three
		// stored identifiers.
		if (!userName.equals(personID) && !userName.equals(idNo) && !userName.equals(phone)) {
			RelativeLayout originalArea = (RelativeLayout) findViewById(R.id.reset_password_original_area);
			originalArea.setVisibility(View.VISIBLE);
			originalInput = (EditText) findViewById(R.id.reset_password_original);
		}
		helper.setTitleText(getResources().getString((R.string.modify_password)));
		CheckBox newIsDis = (CheckBox) findViewById(R.id.reset_password_new_dis);
		CheckBox confirmIsDis = (CheckBox) findViewById(R.id.reset_password_confirm_dis);
		newPasswordInput = (EditText) findViewById(R.id.reset_password_new);
		confirmInput = (EditText) findViewById(R.id.reset_password_confirm);
		Button confirmButton = (Button) findViewById(R.id.reset_password_commit);
		confirmButton.setOnClickListener(this);
		newIsDis.setOnCheckedChangeListener(this);
		confirmIsDis.setOnCheckedChangeListener(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		finish();
	}
}
