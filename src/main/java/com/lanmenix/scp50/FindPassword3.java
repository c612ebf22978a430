/*
 * Last recovery step: sets the new password. The intent's Type selects the proof. Type 1, sent by
 * FindPwdBySMS, carries MsgCode; any other value carries QuestionID and Answer from
 * FindPwdByQuestion. onClick checks that both inputs are filled and match, then shouldAccept
 * fetches a random number and sends the matching reset request. onChange registers with
 * CallbackObservable and opens the success page, so a later notification closes this page.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;

/**
 * 找回密码第三步：重设密码
 */
public class FindPassword3 extends BaseActivity
        implements SelectionListener, View.OnClickListener, Observer {
    // 两次输入的新密码输入框
    private EditText newPwdInput, confirmPwdInput;
    // 账户ID、再次输入的新密码
    private String idNo, confirmPwd;
    // 安全问题ID
    private String questionId;
    // 安全问题答案
    private String answer;
    /**
     * Set only when Type is 1; otherwise questionId and answer are set instead.
     */
    private String msgCode;
    private AppHelper helper;
    // 从上页传过来的验证方式
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password3);
        newPwdInput = (EditText) findViewById(R.id.find_password3_new);
        confirmPwdInput = (EditText) findViewById(R.id.find_password3_again);
        Intent intent = getIntent();
        helper = new AppHelper(this);
        setTitleText(getResources().getString(R.string.set_password));
        idNo = intent.getStringExtra("IDNo");
        // The default of 2 sends the question branch to FindPwdByQuestion, which puts no Type
        // extra.
        type = intent.getIntExtra("Type", 2);
        if (type == 1) {
            // 如果是短信验证码，获取短信验证码传过来的msgCode
            msgCode = intent.getStringExtra("MsgCode");
        } else {
            // 这里的密码安全问题的ID（不是问题本身）
            questionId = intent.getStringExtra("QuestionID");
            answer = intent.getStringExtra("Answer");
        }
    }

    @Override
    public boolean shouldAccept(int action) {
        boolean result;
        // 首先需要从服务器获取随机参数
        String json = ServiceRequests.getRandomRequest();
        result = helper.sendRequest("GetRandomNumber", json);

        // 如果获取随机数成功，则继续请求重置密码
        if (result) {
            String random = helper.getRandomNumber();
            // The institution is the saved default, not the field FindPassword1 held.
            String epId = DataAccess.getDefaultEpID();
            if (type == 1) {
                // confirmPwd is sent; after onClick's check it equals the new password.
                json = ServiceRequests.resetPasswordBySms(
                        idNo, epId, confirmPwd, msgCode, random);
                result = helper.sendRequest("ResetPasswordBySMS", json);
            } else {
                json = ServiceRequests.resetPassword(idNo, epId, confirmPwd,
                        questionId, answer, random);
                result = helper.sendRequest("ResetAccPassword", json);
            }
        }
        return result;
    }

    @Override
    public void onSelect(int action) {
        helper.showLastMessage();
    }

    @Override
    public void onChange(int action) {
        // 在重设成功后，跳转到成功页面，并设置观察者，观察结束页面
        CallbackObservable.getInstance().addObserver(this);
        helper.openSuccessPage(getString(R.string.set_password),
                getString(R.string.set_pwd_success));
    }

    @Override
    public void onClick(View v) {
        String newPwd = newPwdInput.getText().toString().trim();
        // Kept in a field because shouldAccept reads it later, when the request runs.
        confirmPwd = confirmPwdInput.getText().toString().trim();
        if (newPwd.equals("")) {
            helper.showToast(getString(R.string.empty_new_pwd));
            return;
        }
        if (confirmPwd.equals("")) {
            helper.showToast(getString(R.string.input_new_pwd_again));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            helper.showToast(getString(R.string.different_password));
            return;
        }
        // startRequest takes no action number, and shouldAccept ignores the one it receives.
        helper.startRequest(this);
    }

    @Override
    public void update(Observable obs, Object obj) {
        // 接受到回调，关闭此页面
        finish();
        obs.deleteObserver(this);
    }
}
