/*
 * Sets the password-protection question and answer for the account. Tapping the question view
 * shows the questions in a ChooseDialog, fetching them first when none are stored; picking one
 * stores its ID and text. The confirm button checks that a question is chosen and an answer typed,
 * then opens the password popup, whose onMessage starts request 1. Both requests share one
 * SelectionListener keyed by what: 1 sets the protection and 2 fetches questions. onChange
 * finishes the activity after 1 and reopens the dialog after 2. onCreate fixes the question API
 * name from the system version.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.pay.MessageListener;
import app.pay.SelectionListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import java.util.ArrayList;
import java.util.HashMap;

public class PwdQuestionSet extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener,
		MessageListener
{	
	private TextView questionView;
	private EditText answerInput;
	private ChooseDialog questionDialog;

	private ArrayList<HashMap<String, String>> questionList;
	private String questionId;
	private String questionApi;

	private String questionContent;
	private String password;
	private AppHelper netHelper;
	
	
	private void loadQuestions()
	{
        String api = questionApi;
		questionList = new ArrayList<>();
		netHelper.fillRequestResult(api, questionList);
	}


	/**
	 * Compares dotted versions numerically, dropping non-digits in each part and treating a
	 * missing or digitless part as 0. For example, "5.1.3" against "5.1.20.0115" matches on 5 and
	 * 1, then 3 < 20 gives a negative result. "5.2" beats "5.1.20.0115" at the second part, and
	 * equal strings give 0.
	 */
	private static int compareVersions(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
			int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p),
					q.isEmpty() ? 0 : Long.parseLong(q));
			if (c != 0) return c;
		}
		return 0;
	}


	private void showQuestionDialog()
	{
		loadQuestions();

		// With no stored questions the list is fetched first. onChange(2) then calls this method
		// again to show the dialog if any questions arrived.
		if (questionList.size() > 0)
		{
			String[] mapFrom = {"QuestionContent"};
			int[] mapTo = {R.id.pop_window_item_text};
			questionDialog = new ChooseDialog(this,
					getString(R.string.choose_question),
					R.layout.question_item, questionList, mapFrom, mapTo, this);
			questionDialog.show();
		}
		else
		{
            netHelper.startRequestThread(this, 2);
		}
	}


    @Override
    public void onSelect(int what)
    {
        dismissPopup();
        netHelper.showLastMessage();
        netHelper.dismissProgressDialog();

    }


    @Override
    public void onChange(int what)
    {
        dismissPopup();
        netHelper.dismissProgressDialog();

        switch (what)
        {
            case 1: finish(); break;
            // The dialog is opened only when questions came back, because with an empty list
            // showQuestionDialog would start another fetch and keep looping.
            case 2:
                loadQuestions();
                if (questionList.size() > 0) showQuestionDialog();
        }
    }


    @Override
    public boolean shouldAccept(int what)
    {
        boolean flag;

        String path;
        String request;

        switch (what)
        {
            case 1:
                path = ServiceRequests.queryRandomNumber();
                // The random number is fetched first; if that call fails, the method returns false
                // and the protection request is not sent.
                flag = netHelper.sendRequest("GetRandomNumber", path);
                if (flag)
                {
                    String rand = netHelper.getRandomNumber();
                    String accNum = DataAccess.getAccNum();
                    String answer = answerInput.getText().toString();
                    // From here, path holds the service method name for the final sendRequest
                    // instead of a query string.
                    path = "PasswordProtect";
                    request = ServiceRequests.setPasswordProtect(accNum, questionId,
                            questionContent, answer, password, rand);
                }
                else
                {
                    return flag;
                }
                break;
            case 2:
                path = questionApi;
                request = ServiceRequests.queryQuestions();
                break;

            default:
                return false;
        }


        return netHelper.sendRequest(path, request);
    }


	@Override
	public void onMessage(String password)
	{
		// The password typed in the popup replaces the one read from DataAccess in onCreate, and
		// request 1 sends it.
		this.password = password;

        netHelper.startRequestThread(this, 1);
	}
	

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.password_protect_question:
				if (questionDialog != null && questionDialog.isShowing())
				{
					questionDialog.dismiss();
				}
				else
				{
					showQuestionDialog();
				}
				break;

			case R.id.password_protect_btn:
                int hint = 0;
				// questionId is set only in onItemClick, so null means no question has been picked
				// yet.
				if (questionId == null)
				{
					hint = R.string.choose_question;
				}
				else if (answerInput.getText().toString().equals(""))
				{
					hint = R.string.please_input_answer;
				}
                else
                {
                    showConfirmPopup(this);
                    return;
                }

				netHelper.showToast(getString(hint));
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_protect);

		netHelper = new AppHelper(this);
		setTitleText(getString(R.string.security_setting));

		password = DataAccess.getPassword();

		questionView = findViewById(R.id.password_protect_question);
		questionView.setOnClickListener(this);

		Button confirmBtn = findViewById(R.id.password_protect_btn);
		answerInput = findViewById(R.id.password_protect_answer);
		confirmBtn.setOnClickListener(this);

		String version = netHelper.getResultField("GetSysParams", "Version");
		// Numeric comparison, part by part. A missing version selects
		// GetPasswordQuestion.
		questionApi = version != null && compareVersions(version, "5.1.20.0115") >= 0 ?
				"GetQuestionNew" : "GetPasswordQuestion";
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		questionContent = questionList.get(position).get("QuestionContent");
		questionView.setText(questionContent);
		questionId = questionList.get(position).get("QuestionID");
		questionDialog.dismiss();
	}
}
