/*
 * Shows a splash screen for three seconds while a background request refreshes system parameters
 * and, for a saved login, may log in again; when the timer ends it opens Main, a login-failed
 * dialog or Login. onCreate reads the saved login flag before it starts request 2, because
 * shouldAccept reads that flag to decide whether to check the login type. Request 1, the re-login,
 * is started only from checkLoginType, and its outcome reaches loginFailed through onSelect. The
 * timer acts on loggedIn and loginFailed as they stand at the moment it fires.
 */
package com.lanmenix.scp50;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.Encrypt;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class StartPage extends BaseActivity implements SelectionListener{
	private boolean loggedIn = false;
	private boolean loginFailed = false;
	private AppHelper helper;
	private SplashTimer timer;

	/**
	 * Fires once, since the interval equals the total duration: onTick does nothing and onFinish
	 * makes the routing choice. It also handles the buttons of the failure dialog.
	 */
	private class SplashTimer extends CountDownTimer implements CommonAlertDialog.OnConfirmListener, DialogInterface.OnCancelListener
	{
		private SplashTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if(loggedIn) {
				// loginFailed is set by checkLoginType or onSelect; a result that arrives after
				// the three seconds is not seen here.
				if(loginFailed) {
					CommonAlertDialog dialog = new CommonAlertDialog(StartPage.this, StartPage.this.getString(R.string.login_failed), StartPage.this.getString(R.string.login_failed_prompt));
					dialog.setActionListener(this);
					dialog.setOnCancelListener(this);
					dialog.show();
				} else {
					Intent intent = new Intent(StartPage.this, Main.class);
					StartPage.this.startActivity(intent);
					StartPage.this.finish();	
				}
			} else {
				returnToLogin();
			}
		}

		@Override
		public void onConfirm() {
			returnToLogin();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			DataAccess.setLoginStatus(false);
			StartPage.this.finish();
		}
	}

	/** 发送登录请求 */
	private boolean performLogin() {
		String pw = DataAccess.getPassword();
		String loginNum = DataAccess.getLoginNum();
		
		
		// The password is not sent as is: the Random field of the GetRandomNumber result is passed
		// with it to Encrypt.desEncrypt, and that output goes into the AccountLogin request; if
		// the first request fails, no login is attempted.
		String params = ServiceRequests.buildRandomRequest();
		boolean flag = helper.sendRequest("GetRandomNumber", params);
		if(!flag)
			return false;
		String encrypt = Encrypt.desEncrypt(pw, helper.getResultField("GetRandomNumber", "Random"));
		
		String epId = DataAccess.getDefaultEpID();
		
		params = ServiceRequests.registerUser(loginNum, epId, "1", encrypt, "-1", 
				helper.getAppType(), "5.1.21.1010", 
				helper.getNetworkTypeCode(), AppHelper.getOsVersion(), helper.getAndroidId());
		flag = helper.sendRequest("AccountLogin", params);
		// Runs whether or not AccountLogin succeeded; only the AccountLogin result is returned.
		helper.refreshAccountSettings();

		return flag;
	}

	private void checkLoginType(boolean isNeedQuery) {
		String loginStatus = DataAccess.getLoginType();
		// isNeedQuery is the GetSysParams result. Only after a successful sync is the saved login
		// type compared with the expected value ("3" when a message code is required, else "1"),
		// and any other non-null value marks the login as failed.
		if(isNeedQuery) {
			String standardStatus;
			boolean needMsgCode = DataAccess.isLoginNeedMsgCode();
			if(needMsgCode)
				standardStatus = "3";
			else
				standardStatus = "1";
			
			if(loginStatus != null && !loginStatus.equals(standardStatus)) {
				loginFailed = true;
			}	
		}
		// Whatever the sync result, a saved login type of "1" starts request 1, which runs
		// performLogin in the background.
		if(loginStatus != null && loginStatus.equals("1")) {
			helper.startRequestThread(this, 1);
		}
	}
	
	
	/** 更新系统参数，并检查并保存默认消费单元 */
	private boolean syncSysParams() {
		String params = ServiceRequests.queryBankList();
		boolean flag = helper.sendRequest("GetSysParams", params);
		if(flag) {
			DataAccess.saveSysParams(helper.getResultField("GetSysParams", "OnlyPhoneNum"), helper.getResultField("GetSysParams", "MsgCode"), 
					helper.getResultField("GetSysParams", "LoginStatusTime"));
			String epId = DataAccess.getDefaultEpID();
			// Only when no default unit is stored: the GetSysParams rows are copied and the first
			// row's EPID is saved; an empty list leaves it unset.
			if(epId == null) {
				ArrayList<HashMap<String, String>> epList = new ArrayList<HashMap<String, String>>();
				helper.fillRequestResult("GetSysParams", epList);
				if(epList.size() > 0)
					DataAccess.saveDefaultEP(epList.get(0).get("EPID"));
			}
		}
		return flag;
	}
	
	private void returnToLogin() {
		DataAccess.setLoginStatus(false);
		Intent intent = new Intent(this, Login.class);
		this.startActivity(intent);
		StartPage.this.finish();
	}
	
	
	@Override
	public void onSelect(int requestCode) {
		if(requestCode == 1) {
			String loginCode = DataAccess.getLoginCode();
			// A login code of "0" makes the splash timer show the failure dialog instead of
			// opening Main.
			if(loginCode.equals("0"))
				loginFailed = true;
		}
	}

	@Override
	public void onChange(int requestCode) {
		if(requestCode == 1) {
			DataAccess.saveLoginResult(DataAccess.getRequestResult("AccountLogin"));
		}
	}

	@Override
	public boolean shouldAccept(int requestCode) {
		if(requestCode == 1)
			return performLogin();
		else {
			// Any code other than 1 syncs parameters and always reports true; request 1 reports
			// the login outcome.
			boolean flag = syncSysParams();
			if(loggedIn) {
				checkLoginType(flag);
			}
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		helper = new AppHelper(this);
		timer = new SplashTimer(3000, 3000);
		timer.start();
		// Must be set before request 2 starts, because shouldAccept reads it; the timer reads it
		// only after three seconds.
		loggedIn = DataAccess.isLogin();
		helper.startRequestThread(this, 2);
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onFinish from starting another activity after this one is gone.
		if(timer != null)
			timer.cancel();
		super.onDestroy();
	}
}
