/*
 * Reports a card lost or unlost. Tapping a card calls onProgress, which records the card and its
 * status. It then uses fingerprint authentication when fingerprint payment is enabled and the
 * device status is 1, and opens the password popup otherwise. A fingerprint success uses the
 * stored password and a popup entry uses the typed one; either way the same request runs, fetching
 * a random number and then sending ReportLost. On success the result page opens and the activity
 * waits for CallbackObservable to finish it.
 */
package com.lanmenix.scp50;

import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.RequiresApi;

import app.adapter.ReportLostAdapter;
import auth.AuthResultListener;
import app.pay.MessageListener;
import app.pay.ProgressListener;
import app.pay.SelectionListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ReportLost extends BaseActivity implements SelectionListener,
		Observer, ProgressListener, AuthResultListener, MessageListener {

	private ArrayList<HashMap<String, String>> cardList;
    private String cardStatus, password;
    private AppHelper netHelper;
    private int selectedIndex;

	@Override
	public void onSucceeded() {
        // A fingerprint success skips the popup, so the saved password is sent instead of a typed
        // one.
        password = DataAccess.getPassword();
        netHelper.startRequest(this);
	}

	@Override
	public void onAttemptFailed() {

	}

    @Override
    public void onSelect(int what) {
        netHelper.dismissProgressDialog();
        dismissPopup();
        netHelper.showLastMessage();
    }

    @Override
    public void onChange(int what) {
        // Subscribes before the success page opens, so a later notification finishes this screen;
        // onDestroy removes the subscription.
        CallbackObservable.getInstance().addObserver(this);

        int msg;
        String title;

        // Status "1" shows the lost result and any other value shows the unlost result.
        if (cardStatus.equals("1")) {
            title = getString(R.string.report_lost_result);
            msg = R.string.report_lost_success;
        }
        else {
            title = getString(R.string.report_unlost_result);
            msg = R.string.report_unlost_success;
        }
        netHelper.openSuccessPage(title, getString(msg));
        netHelper.dismissProgressDialog();
        dismissPopup();
    }

    @Override
    public boolean shouldAccept(int what) {
        String path = ServiceRequests.queryRandomNumber();
        boolean flag = netHelper.sendRequest("GetRandomNumber", path);

        if (flag) {
            String rand = netHelper.getRandomNumber();
            String epId = netHelper.getResultField("AccountLogin", "EPID");
            String accNum = cardList.get(selectedIndex).get("CardAccNum");
            // The card's status code is passed in the endTime slot of the request.
            String endTime = cardStatus;
            String password = this.password;

            String request = ServiceRequests.reportLost(accNum, epId, endTime, password, rand);
            flag = netHelper.sendRequest("ReportLost", request);
        }

        return flag;
    }

    @Override
    public void onError() {
        // onError opens the password popup, whose onMessage starts the same request.
        showConfirmPopup(this);
    }

    @Override
    public void onMessage(String password) {
        this.password = password;
        netHelper.startRequest(this);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_lost);

        netHelper = new AppHelper(this);
        setTitleText(getString(R.string.report_lost_or_uncoupling));

        // The first card is used until onProgress picks one.
        this.selectedIndex = 0;
        cardList = new ArrayList<>();
        netHelper.fillRequestResult("GetAccCardInfo", cardList);

        ListView list = findViewById(R.id.report_lost_list);
		ReportLostAdapter adapter = new ReportLostAdapter(this,
				cardList,
				R.layout.report_lost_item,
				new String[]{"CardName", "MainOrVice", "CardType", "CardStatus"},
				new int[]{R.id.report_lost_item_name,
						R.id.report_lost_item_main,
						R.id.report_lost_item_card_type,
						R.id.report_lost_item_status},
				this);

		list.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		CallbackObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable o, Object arg) {
		finish();
	}

    @RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onProgress(int position) {
	    selectedIndex = position;

		String valueStr = cardList.get(position).get("CardStatusNum");
		// A missing CardStatusNum counts as "1", which onChange reads as a loss report.
		cardStatus = valueStr != null ? valueStr : "1";
        if(DataAccess.isUseFingerPrintPay() && netHelper.getDeviceStatus() == 1) {
            startFingerprintAuth(this);
        }
        else {
            showConfirmPopup(this);
        }
	}
}
