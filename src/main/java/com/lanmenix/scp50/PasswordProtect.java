/*
 * Sets the account's security question and answer. Tapping the question field loads the list of
 * questions once (request 2) and shows it in a ChooseDialog, and picking one stores its id and
 * text. The submit button checks that a question is chosen and an answer typed, then shows a
 * confirmation popup with this activity as its listener. onMessage stores the code it receives and
 * starts request 1, which fetches a random number and sends the question, answer, code and number.
 * The method used to fetch questions is chosen in onCreate from the Version stored with
 * GetSysParams.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import app.pay.MessageListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PasswordProtect extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener, MessageListener {

    private EditText answerInput;
    private TextView questionView;

    private AppHelper dataRequest;

    /**
     * Filled once by request 2 and reused for later pickers. Its indexes match the rows shown in
     * the picker.
     */
    private ArrayList<HashMap<String, String>> questions;

    private ChooseDialog questionPopup;

    private String answer;
    private String verifyCode;

    /**
     * Both stay null until a question is picked, and the submit button refuses to continue while
     * questionId is null.
     */
    private String questionText;
    private String questionId;

    /**
     * GetQuestionNew or GetPasswordQuestion, chosen in onCreate. The same name is used to send the
     * request and to read its result.
     */
    private String questionQueryMethod;


    private void showQuestionPicker() {
        questionPopup = new ChooseDialog(this, getString(R.string.choose_question),
                R.layout.question_item, questions,
                new String[]{"QuestionContent"},
                new int[]{R.id.pop_window_item_text}, this);

        questionPopup.show();
    }

    @Override
    public void onSelect(int selection) {
        dataRequest.dismissProgressDialog();
        dataRequest.showLastMessage();
        // Closes the popup whatever step failed.
        dismissPopup();
    }

    @Override
    public void onChange(int selection) {
        dataRequest.dismissProgressDialog();

        switch (selection) {
            // 1: security question saved
            case 1:
                dismissPopup();
                // The success page opens and this screen finishes straight away.
                dataRequest.openSuccessPage(getString(R.string.security_setting),
                        getString(R.string.security_setting_success));
                finish();
                break;

            // 2: question list loaded
            case 2:
                // The result is read under the same method name the request was sent with.
                dataRequest.fillRequestResult(questionQueryMethod, questions);
                showQuestionPicker();
                break;
        }
    }

    @Override
    public boolean shouldAccept(int selection) {
        boolean result = false;

        switch (selection) {
            case 1:
                String query = ServiceRequests.queryRandomNumber();
                result = dataRequest.sendRequest("GetRandomNumber", query);

                // The question is only sent once the random number was obtained, since the request
                // includes it.
                if (result) {
                    query = ServiceRequests.setSecurityQuestion(
                            DataAccess.getAccNum(), questionId,
                            questionText, answer, verifyCode,
                            dataRequest.getRandomNumber());
                    result = dataRequest.sendRequest("PasswordProtect", query);
                }

                break;

            case 2:
                query = ServiceRequests.queryServerStatus();
                // Only the method name differs between server versions; the query is the same.
                result = dataRequest.sendRequest(questionQueryMethod, query);
                break;
        }

        return result;
    }

    @Override
    public void onMessage(String code) {
        verifyCode = code;
        // Each code entry starts a new save with the current question and answer.
        dataRequest.startRequestThread(this, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_protect_question:
                // The list is fetched only while empty. After one load the picker opens from the
                // cached list.
                if (questions.size() == 0) {
                    dataRequest.showProgressDialog();
                    dataRequest.startRequestThread(this, 2);
                } else
                    showQuestionPicker();

                break;

            case R.id.password_protect_btn:
                if (questionId == null)
                    dataRequest.showToast(getString(R.string.choose_question));
                else {
                    // Trimmed, so an answer of only spaces is rejected.
                    answer = answerInput.getText().toString().trim();
                    if (answer.equals(""))
                        dataRequest.showToast(getString(R.string.please_input_answer));
                    else
                        showConfirmPopup(this);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_protect);

        dataRequest = new AppHelper(this);
        setTitleText(getString(R.string.security_setting));

        questionView = (TextView) findViewById(R.id.password_protect_question);
        answerInput = (EditText) findViewById(R.id.password_protect_answer);

        questions = new ArrayList<>();

        String version = dataRequest.getResultField("GetSysParams", "Version");

        // A missing Version falls back to the older method.
        if (version != null && compareVersion(version, "5.1.20.0115") >= 0)
            questionQueryMethod = "GetQuestionNew";
        else
            questionQueryMethod = "GetPasswordQuestion";
    }

    private static int compareVersion(String a, String b) {
        // Compares dot-separated versions segment by segment as numbers. Non-digits are removed,
        // missing or empty segments count as 0, and BigInteger avoids overflow on long segments.
        // "5.1.3" against "5.1.20.0115" stops at 3 < 20 and returns a negative value.
        // "5.1.20.0115.1" against it returns a positive value at the fifth segment.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int c = new java.math.BigInteger(p.isEmpty() ? "0" : p)
                    .compareTo(new java.math.BigInteger(q.isEmpty() ? "0" : q));
            if (c != 0)
                return c;
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picker position indexes questions because the dialog was built from that list.
        questionText = questions.get(position).get("QuestionContent");
        questionId = questions.get(position).get("QuestionID");

        questionView.setText(questionText);
        questionPopup.dismiss();
    }
}
