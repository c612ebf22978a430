/*
 * Changes the account password with two requests. onClick checks that the old and new passwords
 * are non-empty and that the confirmation matches, then starts request 1, which fetches a random
 * number. onSucceed saves that number and starts request 2, whose message carries the Type extra,
 * both passwords and the number. On success the activity observes CallbackObservable and finishes
 * in update, while three checkboxes toggle plain-text display of their password fields.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.Observable;
import java.util.Observer;

/***
 * 修改账户密码Activity
 */
public class ModifyAccPassword extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnCommunicationListener, Observer {
    /**
     * Filled by request 1 and used by request 2's message.
     */
    private String randomNumber; // 随机数

    private EditText oldPwdInput; // 原密码输入框
    private EditText newPwdInput; // 新密码输入框
    private EditText confirmPwdInput; // 确认密码输入框

    /**
     * Taken from the intent's Type extra and passed unchanged into the ModifyAccPassword message.
     */
    private String type;

    private ServerRequest helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_acc_password);

        Intent intent = getIntent();

        helper = new ServerRequest(this);

        type = intent.getStringExtra("Type");
        helper.setTitle(getString(R.string.modify_password));

        CheckBox oldDisCheck = (CheckBox) findViewById(R.id.modify_acc_password_old_dis); // 原密码
        CheckBox newDisCheck = (CheckBox) findViewById(R.id.modify_acc_password_new_dis); // 新密码
        CheckBox confirmDisCheck = (CheckBox) findViewById(R.id.modify_acc_password_confirm_dis); // 确认密码
        oldPwdInput = (EditText) findViewById(R.id.modify_acc_password_old);
        newPwdInput = (EditText) findViewById(R.id.modify_acc_password_new);
        confirmPwdInput = (EditText) findViewById(R.id.modify_acc_password_confirm);
        Button commitButton = (Button) findViewById(R.id.modify_acc_password_commit);
        oldDisCheck.setOnCheckedChangeListener(this);
        newDisCheck.setOnCheckedChangeListener(this);
        confirmDisCheck.setOnCheckedChangeListener(this);
        commitButton.setOnClickListener(this);

    }

    @Override
    public void onSucceed(int accessId) {
        if (accessId == 1) {
            randomNumber = helper.getRandomNumber();
            // Request 2 starts only after the random number is stored, because onCommunication
            // reads it.
            helper.sendRequest(this, 2);
        } else if (accessId == 2) {
            // Registered only on the second success, so the next CallbackObservable notification
            // finishes this screen.
            CallbackObservable.getInstance().addObserver(this);
            helper.showResult(getString(R.string.modify_result), getString(R.string.modify_password_success));
        }
    }

    @Override
    public void onFailed(int accessId) {
        // A failure of either request shows helper's error, and no retry is started.
        helper.showError();
    }

    @Override
    public boolean onCommunication(int accessId) {
        // 请求消息
        String message;

        if (accessId == 1) {
            message = RequestBuilder.buildGetRandomNumber();
            return helper.execute("GetRandomNumber", message);
        } else {
            // Every id other than 1 builds the modify message, and the passwords are read from the
            // fields at send time, not at click time.
            message = RequestBuilder.buildModifyAccPassword(helper.getAccNum(), type, "0", oldPwdInput.getText().toString(), newPwdInput.getText().toString(), randomNumber);
            return helper.execute("ModifyAccPassword", message);
        }

    }

    /**
     * 设置密码明文
     *
     * @param passwordText 密码输入框
     * @param isVisible    密码是否可见
     */
    private void setPasswordVisible(EditText passwordText, boolean isVisible) {
        if (isVisible) {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 密码输入框设置为非密码模式
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 密码输入框设置为密码模式
        }
        passwordText.postInvalidate();

        Editable text = passwordText.getText();
        int length = text.length();
        // The input type change can move the cursor, so it is put back at the end of the current
        // text.
        passwordText.setSelection(length);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int checkId = buttonView.getId();
        // Checkboxes other than the three leave targetText null and change nothing.
        EditText targetText = null;
        switch (checkId) {
            case R.id.modify_acc_password_old_dis: // 原密码可见框
                targetText = oldPwdInput;
                break;
            case R.id.modify_acc_password_new_dis: // 新密码可见框
                targetText = newPwdInput;
                break;
            case R.id.modify_acc_password_confirm_dis: // 确认密码可见框
                targetText = confirmPwdInput;
                break;
        }
        if (targetText != null) {
            setPasswordVisible(targetText, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // No view id is checked, since this listener is set only on the commit button. A blank
        // confirmation is caught by the mismatch test, because the new password is already
        // non-empty by then.
        String oldPassword = oldPwdInput.getText().toString();
        String passwordNew = newPwdInput.getText().toString();
        String confirmPassword = confirmPwdInput.getText().toString();
        if (oldPassword.equals("")) {
            helper.showMessage(getString(R.string.empty_original_pwd));
        } else if (passwordNew.equals("")) {
            helper.showMessage(getString(R.string.empty_new_pwd));
        } else if (!passwordNew.equals(confirmPassword)) {
            // A mismatch is reported with a Toast rather than helper.showMessage.
            Toast.makeText(this, getString(R.string.different_password), Toast.LENGTH_SHORT).show();
        } else {
            helper.sendRequest(this, 1);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        o.deleteObserver(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the observer in case the activity ends before update runs.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
