/*
 * Shows a success page whose title, message and optional detail row come from intent extras.
 * Leaving by the back key, the back button or the title's back view hands this activity to
 * CallbackObservable.setCallback. Only the back key also closes the page directly; after a click,
 * the page closes when onCancel is called.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.CallbackObservable;

import app.pay.CancelListener;

/**
 * 成功消息页
 * */
public class SuccessActivity extends BaseActivity implements View.OnClickListener, CancelListener{
    
	
    private void showInfo(Intent intent) {
    	String promt = intent.getStringExtra("Promt");
    	// The detail block keeps its layout state unless the "Promt" extra is present; Unit and
    	// Value are shown only in that case.
    	if(promt != null) {
	    	LinearLayout successInfo = (LinearLayout)findViewById(R.id.success_info);
	    	successInfo.setVisibility(View.VISIBLE);
	    	String msg = intent.getStringExtra("Unit");
	    	String value = intent.getStringExtra("Value");
	    	TextView promtView = (TextView)findViewById(R.id.success_info_promt);
	    	TextView msgView = (TextView)findViewById(R.id.success_info_msg);
	    	TextView valueView = (TextView)findViewById(R.id.success_info_value);
	    	
	    	promtView.setText(promt);
	    	msgView.setText(msg);
	    	valueView.setText(value);
    	}
    }
    
	/**
	 * Looks up views, so it works only after setContentView.
	 */
	public void setTitles(String newTitle, String successMsg) {
		TextView backView = (TextView)findViewById(R.id.success_title_back);
		TextView title = (TextView)findViewById(R.id.success_title);
		TextView msgView = (TextView)findViewById(R.id.success_msg);

		title.setText(newTitle);
		backView.setOnClickListener(this);
		msgView.setText(successMsg);
	}
	
	@Override
	public void onBackPressed() {
		// super closes the page first; the callback is still set afterwards.
		super.onBackPressed();
		CallbackObservable.getInstance().setCallback(this);
	}
	
	@Override
	public void onClick(View v) {
		// Serves both the title back view and the back button, and does not finish the activity
		// itself.
		CallbackObservable.getInstance().setCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success);
		Button backButton = (Button)findViewById(R.id.success_back);
		Intent intent = getIntent();
		setTitles(intent.getStringExtra("Title"), intent.getStringExtra("Msg"));
		backButton.setOnClickListener(this);
		showInfo(intent);
	}

	@Override
	public void onCancel() {
		finish();
	}
}
