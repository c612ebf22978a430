/*
 * Forced password change. The old password comes from DataAccess. onClick checks that the two new
 * entries match, then startRequest runs shouldAccept, which fetches a random number and sends
 * ModifyAccPassword with the account number, old password and new password. onChange stores the
 * new password locally and closes the page.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;

/**
 * 强制修改密码页面
 */

public class ForceSetPassword extends BaseActivity
        implements View.OnClickListener, SelectionListener, Observer {

    // 确认密码输入框和新密码输入框
    private EditText confirmInput, newPwdInput;
    // 旧密码，新密码
    private String oldPwd, newPwd;
    private AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_acc_password);
        helper = new AppHelper(this);
        // The stored password is sent as the current password when changing it.
        oldPwd = DataAccess.getPassword();
        setTitleText(getResources().getString(R.string.modify_password));
        newPwdInput = (EditText) findViewById(R.id.reset_password_new);
        confirmInput = (EditText) findViewById(R.id.reset_password_confirm);
        Button commit = (Button) findViewById(R.id.reset_password_commit);
        commit.setOnClickListener(this);
    }

    @Override
    public boolean shouldAccept(int action) {
        boolean result;
        // The random number must arrive first; if that request fails, no change request is sent.
        String json = ServiceRequests.getRandomRequest();
        result = helper.sendRequest("GetRandomNumber", json);
        if (!result) {
            return false;
        }
        String random = helper.getRandomNumber();
        // The input is read again here and kept in the field so that onChange saves exactly what
        // was sent.
        newPwd = newPwdInput.getText().toString().trim();
        json = ServiceRequests.changePassword(
                DataAccess.getAccNum(), oldPwd, newPwd, random);
        result = helper.sendRequest("ModifyAccPassword", json);
        return result;
    }

    @Override
    public void onSelect(int action) {
        helper.showLastMessage();
    }

    @Override
    public void onClick(View v) {
        // 核对前后两次输入的新密码是否一致
        String newPwd = newPwdInput.getText().toString().trim();
        String confirmPwd = confirmInput.getText().toString().trim();
        if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(this, R.string.different_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // 如果一致，则发送新密码至服务器
        helper.startRequest(this);
    }

    @Override
    public void onChange(int action) {
        // 修改成功，保存新密码并关闭页面
        DataAccess.savePassword(newPwd);
        finish();
    }

    @Override
    public void update(Observable observable, Object o) {
        // 收到回调，结束此页面
        finish();
    }
}
