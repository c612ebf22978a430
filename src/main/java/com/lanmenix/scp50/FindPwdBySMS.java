/*
 * SMS-code recovery. On create it decrypts the phone from the earlier GetAccPhoneNum result and
 * shows it masked. The send button runs a SendMsgCode request; onChange then shows the sent
 * prompt, disables the button and starts a 60-second ResendTimer whose ticks write the remaining
 * seconds on the button. Confirm passes the typed code to FindPassword3 as Type 1 without checking
 * it here, after registering with CallbackObservable so that page's completion notification
 * finishes this one.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.Encrypt;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;

/**
 * 短信验证码验证界面
 */
public class FindPwdBySMS extends BaseActivity
        implements View.OnClickListener, Observer, SelectionListener {

    private EditText codeInput;
    // 发送按钮
    private Button sendButton;
    // 倒数计时器
    private ResendTimer countDown;
    // 短信验证码发送至的用户手机号
    private String phone;
    // 发送至提示界面
    private LinearLayout sentPrompt;
    // 用户ID
    private String idNo;
    // 帮助类
    private AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_by_sms);
        helper = new AppHelper(this);
        setTitleText(getString(R.string.get_verification_code));
        codeInput = (EditText) findViewById(R.id.find_pwd_by_sms_code);
        TextView phoneNumText = (TextView) findViewById(R.id.find_pwd_by_sms_phone_num);
        sendButton = (Button) findViewById(R.id.find_pwd_by_sms_send);
        sentPrompt = (LinearLayout) findViewById(R.id.find_pwd_by_sms_sent_prompt);

        // 从上次请求的结果中获取并解密手机号码
        phone = Encrypt.desDecrypt(helper.getResultField("GetAccPhoneNum", "Phone"),
                "REPLACE_WITH_DES_KEY_24B").trim();
        // Only the first three and last three characters are kept; for example, "12345678901" is
        // shown as "123*****901".
        String phonePrompt = phone.substring(0, 3) + "*****" +
                phone.substring(phone.length() - 3);
        phoneNumText.setText(phonePrompt);

        // 获取用户ID
        idNo = getIntent().getStringExtra("IDNo");

        // 初始化用于按钮禁用时的计时器，60秒倒计时，多留100ms
        countDown = new ResendTimer(60100L, 1000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_pwd_by_sms_send:
                // 点击了发送验证码按钮
                helper.showProgressDialog();
                // 发送验证码至手机
                helper.startRequestThread(this, 1);
                // 隐藏提示界面
                sentPrompt.setVisibility(View.INVISIBLE);
                break;

            case R.id.find_pwd_by_sms_change:
                // 跳转到安全问题页面
                Intent intent = new Intent(this, FindPwdByQuestion.class);
                intent.putExtra("IDNo", idNo);
                startActivity(intent);
                // finish replaces this page with the question page instead of stacking them.
                finish();
                break;

            case R.id.find_pwd_by_sms_confirm:
                // 提交验证码
                String code = codeInput.getText().toString().trim();
                if (code.equals("")) {
                    // 验证码为空
                    helper.showToast(getResources().getString(R.string.input_msg_code));
                    break;
                }
                // 设置切换之后的观察者
                CallbackObservable.getInstance().addObserver(this);
                // 跳转到密码输入界面
                intent = new Intent(this, FindPassword3.class);

                intent.putExtra("IDNo", idNo);
                intent.putExtra("MsgCode", code);
                // Type 1 makes FindPassword3 send ResetPasswordBySMS with this code; the code is
                // checked only then.
                intent.putExtra("Type", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        finish();
    }

    /**
     * 设置重发按钮状态以及样式
     * @param disabled 禁用参数，如果为true，按钮禁用
     */
    private void setResendEnabled(boolean disabled) {
        if (disabled) {
            // 禁用按钮
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources().getColor(R.color.hint_color));
        } else {
            // 还原按钮
            sendButton.setEnabled(true);
            sendButton.setTextColor(getResources().getColor(R.color.blue_normal));
            sendButton.setText(getString(R.string.get_verification_code));
        }
    }

    @Override
    public void onSelect(int action) {
        helper.dismissProgressDialog();
        helper.showLastMessage();
    }

    @Override
    public void onChange(int action) {
        // 切换：展示提示界面，禁用验证码发送按钮
        helper.dismissProgressDialog();
        // true disables the button; ResendTimer.onFinish re-enables it about 60 seconds later.
        setResendEnabled(true);
        sentPrompt.setVisibility(View.VISIBLE);
        countDown.start();
    }

    @Override
    public boolean shouldAccept(int action) {
        // 向手机号发送验证码
        String json = ServiceRequests.sendMsgCode(phone);
        return helper.sendRequest("SendMsgCode", json);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the page is gone.
        countDown.cancel();
        CallbackObservable.getInstance().deleteObserver(this);
    }

    /**
     * 验证码发送按钮倒数计时器
     */
    private class ResendTimer extends CountDownTimer {

        private ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 倒计时结束，解除封禁按钮
            setResendEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 修改按钮显示时间
            String prompt = (millisUntilFinished / 1000) + "s";
            sendButton.setText(prompt);
        }
    }
}
