/*
 * Applies for an EP card for the current account. A click shows a progress dialog and starts a
 * request that shouldAccept builds from the account number, card account number, EP ID and "1".
 * onSelect dismisses the dialog and shows the helper's last message. onChange dismisses the
 * dialog, opens a success page and subscribes to the shared CallbackObservable. Any later update
 * on that observable finishes this activity, and onDestroy unsubscribes.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;

public class ApplyEpCard extends BaseActivity implements View.OnClickListener, Observer, SelectionListener{
	private AppHelper helper;

	private String epId;

	@Override
	public void onSelect(int action){
		helper.dismissProgressDialog();
		helper.showLastMessage();
	}

	@Override
	public void onChange(int action){
		helper.dismissProgressDialog();
		// This registration lets the success flow close this screen through update().
		CallbackObservable.getInstance()
						  .addObserver(this);
		String isAuto = helper.getResultField("ApplyForCard", "IsAuto");
		// IsAuto "1" gets the card-applied message. Any other value, or a missing field, gets the
		// request-submitted message.
		if(isAuto != null && isAuto.equals("1")){
			helper.openSuccessPage(getString(R.string.apply_card), getString(R.string.apply_card_success));
		}else{
			helper.openSuccessPage(getString(R.string.apply_card), getString(R.string.request_applied));
		}
	}

	@Override
	public boolean shouldAccept(int action){
		String param = ServiceRequests.manageCard(DataAccess.getAccNum(), helper.getCardAccNum(), epId, "1");
		return helper.sendRequest("ApplyForCard", param);
	}

	@Override
	public void onClick(View v){
		helper.showProgressDialog();
		helper.startRequest(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_ep_card);

		helper = new AppHelper(this);

		TextView accName = findViewById(R.id.apply_ep_card_acc_name);
		TextView epName = findViewById(R.id.apply_ep_card_ep_name);
		TextView id = findViewById(R.id.apply_ep_card_id);

		setTitleText(getString(R.string.apply_card));

		Intent intent = getIntent();
		epId = intent.getStringExtra("EPID");
		epName.append(intent.getStringExtra("EPName"));

		// Name and ID are read from the GetAccInfo result held by the helper, not from the intent.
		id.setText(helper.getResultField("GetAccInfo", "IDNo"));
		accName.setText(helper.getResultField("GetAccInfo", "AccName"));
	}

	@Override
	protected void onDestroy() {
		CallbackObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable o, Object arg){
		finish();
	}
}
