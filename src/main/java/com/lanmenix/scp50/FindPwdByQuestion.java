/*
 * Security-question recovery. The user taps to load a question list (action 2) shown in a
 * ChooseDialog, picks one, types an answer, and action 1 checks it with the server. onChange for
 * action 1 registers with CallbackObservable and opens FindPassword3 with the question and answer.
 * The switch area, shown only when the server enables SMS and the caller allows it, runs action 3
 * to fetch the phone, then replaces this page with FindPwdBySMS. The action numbers match across
 * onClick, shouldAccept and onChange.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FindPwdByQuestion extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener, Observer, SelectionListener {
    // 用户的ID
    private String idNo;
    // 安全问题选择框
    private TextView questionView;
    // 问题答案输入框
    private EditText answerInput;
    // 安全问题列表
    private ArrayList<HashMap<String, String>> questions;
    // 选中的安全问题ID和输入的答案
    private String questionId, answer;
    // 安全问题选择框弹窗
    private ChooseDialog questionPopup;

    private AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_protect);
        helper = new AppHelper(this);
        setTitleText(getString(R.string.security_question));
        questionView = (TextView) findViewById(R.id.password_protect_question);

        answerInput = (EditText) findViewById(R.id.password_protect_answer);
        questions = new ArrayList<>();

        Intent intent = getIntent();
        idNo = intent.getStringExtra("IDNo");

        String isSMSEnableText = helper.getResultField("GetSysParams", "IsSMSEnable");
        // The default true means only a caller passing false, as FindPassword1 does after its
        // phone lookup, hides the switch; FindPwdBySMS passes nothing.
        boolean isSMSEnabled = intent.getBooleanExtra("IsSMSEnable", true);
        // Both the cached IsSMSEnable value of "1" and the intent flag are needed to show the
        // switch.
        if (isSMSEnableText != null && isSMSEnableText.equals("1") && isSMSEnabled) {
            // 如果短信验证开启且允许切换，则显示切换到短信验证的按钮
            LinearLayout messageChangeArea =
                    (LinearLayout) findViewById(R.id.password_protect_change_area);
            messageChangeArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldAccept(int action) {
        boolean result;
        String json;
        switch (action) {
            case 1:
                // 校验安全问题的答案
                String epId = DataAccess.getDefaultEpID();
                json = ServiceRequests.resetPasswordByQuestion(
                        idNo, questionId, answer, epId);
                result = helper.sendRequest("CheckPwdAnswer", json);
                break;
            case 2:
                // 获取安全问题列表
                json = ServiceRequests.queryRandomQuestion();
                result = helper.sendRequest("GetPasswordQuestion", json);
                break;
            case 3:
                // 获取账户的手机号
                json = ServiceRequests.queryPhone(idNo);
                result = helper.sendRequest("GetAccPhoneNum", json);
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void onSelect(int action) {
        helper.dismissProgressDialog();
        helper.showLastMessage();
    }

    @Override
    public void onChange(int action) {
        helper.dismissProgressDialog();
        switch (action) {
            case 1:
                // 验证回答问题成功，设置观察者，跳转设置密码页面
                CallbackObservable.getInstance().addObserver(this);
                Intent intent = new Intent(this, FindPassword3.class);
                intent.putExtra("IDNo", idNo);
                intent.putExtra("QuestionID", questionId);
                intent.putExtra("Answer", answer);
                startActivity(intent);
                break;
            case 2:
                // Once filled, a non-empty list lets later taps reopen the popup without another
                // request.
                helper.fillRequestResult("GetPasswordQuestion", questions);
                showQuestionPopup();
                break;
            case 3:
                // 短信验证，则切换到短信验证页面
                intent = new Intent(this, FindPwdBySMS.class);
                intent.putExtra("IDNo", idNo);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void showQuestionPopup() {
        // The dialog shows each question's QuestionContent in pop_window_item_text. This activity
        // is passed as the listener, so picks arrive in onItemClick.
        questionPopup = new ChooseDialog(
                this, getString(R.string.choose_question),
                R.layout.question_item,
                questions, new String[]{"QuestionContent"},
                new int[]{R.id.pop_window_item_text}, this);
        questionPopup.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_protect_question:
                // An empty list means no questions have been loaded yet, so action 2 fetches them
                // first.
                if (questions.size() == 0) {
                    helper.showProgressDialog();
                    helper.startRequestThread(this, 2);
                } else {
                    showQuestionPopup();
                }
                break;

            case R.id.password_protect_change:
                helper.showProgressDialog();
                helper.startRequestThread(this, 3);
                break;

            case R.id.password_protect_btn:
                if (questionId == null) {
                    helper.showToast(getString(R.string.choose_question));
                    return;
                }
                // The trimmed answer is stored in the field that action 1 sends.
                answer = answerInput.getText().toString().trim();
                if (answer.equals("")) {
                    helper.showToast(getString(R.string.please_input_answer));
                    return;
                }
                helper.showProgressDialog();
                helper.startRequestThread(this, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the same questions list the popup shows, and its QuestionID is what
        // action 1 sends.
        String question = questions.get(i).get("QuestionContent");
        questionId = questions.get(i).get("QuestionID");
        questionView.setText(question);
        questionPopup.dismiss();
    }

    @Override
    public void update(Observable observable, Object o) {
        // 收到回调，结束此页面
        finish();
    }

    @Override
    protected void onDestroy() {
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
