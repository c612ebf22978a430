/*
 * Runs the wallet screen, which shows balances and a grid of recharge packages fetched from the
 * server, then starts the payment method the user picks. Startup loads the stored user, fills the
 * balances and requests the package list. It preselects the first package and asks for that
 * amount's bonus, and it enables the recharge button only once packages arrive. Tapping recharge
 * stores the amount in rechargeMoney and fetches the allowed pay modes; the popup built from them
 * then starts Alipay, WeChat app pay, a WeChat mini program or an H5 payment page. OkHttp
 * callbacks run on worker threads and use runOnUiThread before touching views, and the failure
 * paths of the pay flows usually re-enable rechargeBtn so the user can retry.
 */
package com.sollator.zqxy.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.MyGridView;
import com.sollator.zqxy.widget.ProgressSpinnerDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.StyleRes;
import app.drawable.ViewIds;
import app.adapter2.PackageAdapter;
import app.data.response.BathCodeResponse;
import app.data.response.GivenMoneyResponse;
import app.data.response.PayInfo;
import app.util.AppUtils;
import app.model.PackageInfo;
import app.model.PackageListResponse;
import app.model.PayModeResponse;
import app.model.PayResult;
import app.model.UserInfo;
import app.model.WxPayResponse;
import app.util.LoadingHelper;
import app.util.Md5Util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class RechageActivity extends BaseActivity{
	private TextView cashAccountTxt,giveAccountTxt;
	private TextView packageItemTips;
	private Button rechargeBtn;
	/**
	 * Backing list for the grid: loadPackageList appends one entry per server package and then a
	 * final custom-amount entry with index -1, and resetAndLoad clears it first.
	 */
	private ArrayList<PackageInfo> packageItems = new ArrayList<PackageInfo>();
	private PackageAdapter packageAdapter;
	private MyGridView packageGrid;
	SharedPreferences sharedPrefs;
	UserInfo accountInfo;
	/**
	 * Shared by the package load and the Alipay preparation; each showLoading call replaces the
	 * reference, so only the latest dialog gets dismissed.
	 */
	private ProgressSpinnerDialog loadingDialog;
	/**
	 * Amount of the current recharge, set from the chosen package or from the custom-amount
	 * dialog; the popup's row handlers read it, so it must be set before showPayChoices.
	 */
	private String rechargeMoney;
	private CustomPopWindow popWindow;
	/**
	 * Created fresh by each WeChat payment or mini program launch.
	 */
	private IWXAPI wxApi;
	/**
	 * Holds "re_finish" only when the screen was opened with that wx_code extra; the back key and
	 * the title back button then post a sticky event and return to MainUserActivity instead of
	 * just finishing.
	 */
	private String wxCode;

	/**
	 * Asks getPayInfor2 for an Alipay order string, then runs PayTask on a new thread; its result
	 * travels to handler as message what=1, which re-enables the button.
	 */
	private void payByAlipay(final UserInfo user, String totalFee) {
		if (AppUtils.isNetworkAvailable(this)) {
			String userTel = user.phone + "";
			if (TextUtils.isEmpty(userTel)) {
				AppUtils.showToast(RechageActivity.this,
						StringResIds.phonenum_null, Gravity.CENTER);
				rechargeBtn.setEnabled(true);
				return;
			}

			// A project id of 0 is treated as no bound device, the same test loadPackageList uses
			// before showing the bind tip.
			if (user.prjId == 0) {
				AppUtils.showToastText(RechageActivity.this,"请先绑定设备后再进行充值!",Gravity.CENTER);
				return;
			}

			loadingDialog = LoadingHelper.getInstance().showLoading(RechageActivity.this,"支付准备中.");

			// Only these five fields go into the Md5Util signature; the form repeats them with the
			// same values, so a change to any signed field has to be made in both places or the
			// signature will no longer match.
			HashMap<String, String> val = new HashMap<String, String>();
			val.put("AccID",user.accId+"");
			val.put("PrjId",user.prjId+"");
			val.put("RechargeWay","2");
			val.put("TelPhone",user.phone+"");
			val.put("totalFee",totalFee+"");
			String signature = Md5Util.sign(val);
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("PrjId",user.prjId+"");
			formBuilder.add("AccID",user.accId+"");
			formBuilder.add("wxid","0");
			formBuilder.add("totalFee",totalFee+"");
			formBuilder.add("TelPhone",user.phone+"");
			formBuilder.add("RechargeWay","2");
			// Every request in this screen sends loginCode as the phone and the stored login code
			// joined by a comma, for example "phone,code".
			formBuilder.add("loginCode",user.phone + "," + user.loginCode);
			formBuilder.add("phoneSystem","Android");
			formBuilder.add("version",AppConfig.versionName);
			formBuilder.add("secretToken",AppConfig.secretKey);
			formBuilder.add("signature",signature);
			final FormBody formBody = formBuilder.build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(AppUtils.baseUrl+"getPayInfor2");
			requestBuilder.post(formBody);
			Request request = requestBuilder.build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException exception) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null){
								loadingDialog.dismiss();
							}
							rechargeBtn.setEnabled(true);
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The body is read on the OkHttp worker thread; only the finished string is
					// handed to the UI thread.
					final String body = response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (LoadingHelper.isJson(body)){
								if (loadingDialog != null){
									loadingDialog.dismiss();
								}
								final PayInfo payResponse = new Gson().fromJson(body,PayInfo.class);
								if (payResponse.status.equals("true")) {
									// PayTask.pay blocks until the Alipay flow returns, so it
									// cannot run on the UI thread; the Handler brings the result
									// back to the main thread.
									Runnable payRunnable = new Runnable() {
										@Override
										public void run() {
											PayTask alipay = new PayTask(RechageActivity.this);
											String result = alipay.pay(payResponse.payInfo,true);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = new PayResult(result);
											handler.sendMessage(msg);
										}
									};
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								} else if (payResponse.status.equals("false")) {
									showErrorDialog(payResponse.message);
									rechargeBtn.setEnabled(true);
								}
							} else {
								if (loadingDialog != null){
									loadingDialog.dismiss();
								}
								rechargeBtn.setEnabled(true);
							}
						}
					});
				}
			});
		}
		else
		{
			rechargeBtn.setEnabled(true);
			AppUtils.showNetworkTip(tipsDialog,this);
		}

	}

	/**
	 * Inflates the pay-mode popup and lets setupPayChoice reveal the allowed rows and wire their
	 * clicks before showing it. popWindow is assigned here because each row click dismisses it.
	 */
	private void showPayChoices(String[] payChoices) {
		View view = LayoutInflater.from(this).inflate(
				LayoutRes.item_pay_chose, null);
		setupPayChoice(view, payChoices);
		// The popup is full width and wraps its height. It sits at the bottom over a
		// background dimmed to 0.7.
		popWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(view).setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
				.enableBackgroundDark(true).setBgDarkAlpha(0.7f).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.create().showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Wires the title bar; the back button follows the same rule as the hardware back key in
	 * onKeyDown.
	 */
	private void initRechargeTitleBar(String title) {
		backButton = (LinearLayout) findViewById(ViewIds.top_btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wxCode != null && wxCode.equals("re_finish")){
					EventBus.getDefault().postSticky("re_finish");
					backToUserActivity();
				}else {
					finish();
				}
			}
		});
		TextView titleText = (TextView) findViewById(ViewIds.menu_title);
		titleText.setText(title);
		logoutButton = (TextView) findViewById(ViewIds.logout_btn);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Re-enabled before the status is checked, so every outcome leaves the button
				// usable.
				rechargeBtn.setEnabled(true);
				PayResult payResult = (PayResult) msg.obj;
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {

					AppUtils.showToast(RechageActivity.this,
							StringResIds.zhifubao_pay_seccess, Gravity.BOTTOM);

					loadAccountInfo(accountInfo);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					AppUtils.showToast(RechageActivity.this,
							StringResIds.zhifubao_pay_process, Gravity.CENTER);
				} else {
					AppUtils.showToast(RechageActivity.this,
							StringResIds.zhifubao_pay_failed, Gravity.CENTER);
				}
			}
		}
	};

	/**
	 * Lets callbacks on OkHttp threads re-enable the button, since views may only be changed on
	 * the UI thread.
	 */
	private void enableRechargeBtnOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rechargeBtn.setEnabled(true);
			}
		});
	}

	/**
	 * Reconfigures the shared tipsDialog with the server's message and a single dismissing confirm
	 * button.
	 */
	private void showErrorDialog(String errorMsg) {
		tipsDialog.setTitle(getString(StringResIds.tips));
		tipsDialog.setMessage(errorMsg);
		tipsDialog.setAnimType(AnimType.Fadein);
		tipsDialog.setCancelable(false);
		tipsDialog.setPositiveText(getString(StringResIds.i_known));
		tipsDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.show();
	}

	/**
	 * Asks getGivenMoney how much bonus comes with saveMoney and shows or hides the tip line under
	 * the grid. A network failure is ignored silently, and code "7" shows the login-expired
	 * dialog.
	 */
	private void loadGivenMoney(final String saveMoney){
		if (AppUtils.isNetworkAvailable(RechageActivity.this)) {
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("PrjID",accountInfo.prjId + "");
			formBuilder.add("SaveMoney",saveMoney);
			formBuilder.add("loginCode",accountInfo.phone + "," + accountInfo.loginCode);
			formBuilder.add("phoneSystem","Android");
			formBuilder.add("version",AppConfig.versionName);
			formBuilder.add("secretToken",AppConfig.secretKey);
			FormBody formBody = formBuilder.build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(AppUtils.baseUrl+"getGivenMoney");
			requestBuilder.post(formBody);
			Request request = requestBuilder.build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException exception) {

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String body = response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (LoadingHelper.isJson(body)){
								final GivenMoneyResponse userInfo = new Gson().fromJson(body, GivenMoneyResponse.class);
								// Example: with saveMoney "100" and count 20, the tip reads 充 100元
								// 送 20元 with both amounts in red; a count of 0 or less hides the
								// tip.
								if (userInfo.code.equals("0")){
									if (userInfo.count > 0){
										String content = "活动说明：充 <font color='#FF0000'>"+saveMoney+"元</small></font> 送 <font color='#FF0000'>"
												+userInfo.count + "元</small></font>";
										packageItemTips.setText(Html.fromHtml(content));
										packageItemTips.setVisibility(View.VISIBLE);
									}else {
										packageItemTips.setVisibility(View.GONE);
									}
								}else if (userInfo.code.equals("7")){
									// 登录失效
									AppUtils.showLoginExpired(RechageActivity.this, sharedPrefs, tipsDialog, "登录失效");
								}
							}
						}
					});
				}
			});
		}
		else
		{
			AppUtils.showNetworkTip(tipsDialog,this);
		}
	}

	/**
	 * Asks wxDemoOrderConfir for a WeChat prepay order and, on code 0, copies its fields into a
	 * PayReq and sends it to the WeChat app.
	 */
	private void payByWechat(final String totalFee) {
		if (!AppUtils.isNetworkAvailable(RechageActivity.this)) {
			AppUtils.showNetworkTip(tipsDialog,this);
			return;
		}
		// The API is created without an app id and then registered with AppUtils.wxAppId before
		// any request is sent.
		wxApi = WXAPIFactory.createWXAPI(RechageActivity.this, null);
		wxApi.registerApp(AppUtils.wxAppId);

		HashMap<String, String> val = new HashMap<String, String>();
		val.put("AccID",accountInfo.accId+"");
		val.put("PrjId",accountInfo.prjId+"");
		val.put("RechargeWay","5");
		val.put("TelPhone",accountInfo.phone+"");
		val.put("totalFee",totalFee);
		// The only caller passes rechargeMoney, so the signed totalFee and the totalFee posted
		// below carry the same value.
		String signature = Md5Util.sign(val);
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("wxid","0");
		formBuilder.add("RechargeWay","5");
		formBuilder.add("totalFee",rechargeMoney+"");
		formBuilder.add("TelPhone",accountInfo.phone+"");
		formBuilder.add("PrjId",accountInfo.prjId+"");
		formBuilder.add("AccID",accountInfo.accId+"");
		formBuilder.add("loginCode",accountInfo.phone + "," + accountInfo.loginCode);
		formBuilder.add("phoneSystem","Android");
		formBuilder.add("version",AppConfig.versionName);
		formBuilder.add("secretToken",AppConfig.secretKey);
		formBuilder.add("signature",signature);
		FormBody formBody = formBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(AppUtils.baseUrl+"wxDemoOrderConfir");
		requestBuilder.post(formBody);
		Request request = requestBuilder.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				enableRechargeBtnOnUi();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
				// This callback stays on the worker thread; only the error branch below switches
				// to the UI thread, because it touches views.
				if (!LoadingHelper.isJson(body)) {
					enableRechargeBtnOnUi();
					return;
				}
				PayReq req = new PayReq();
				final WxPayResponse wxResponse = new Gson().fromJson(body, WxPayResponse.class);
				if (wxResponse != null) {
					if (wxResponse.getCode() == 0) {
						req.appId = wxResponse.getAppId();
						req.partnerId = wxResponse.getPartnerId();
						req.prepayId = wxResponse.getPrepayId();
						req.nonceStr = wxResponse.getNonceStr();
						req.timeStamp = wxResponse.getTimeStamp();
						req.packageValue = wxResponse.getPackageValue();
						req.sign = wxResponse.getSign();
						wxApi.sendReq(req);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorDialog(wxResponse.getMessage());
								rechargeBtn.setEnabled(true);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Shown at startup when the screen was opened with wx_code "re_finish". 继续充值 just closes the
	 * dialog so the user can pay again, and 完成 returns to MainUserActivity.
	 */
	private void showFinishDialog() {
		tipsDialog.setTitle(getString(StringResIds.tips));
		tipsDialog.setMessage("充值是否完成?");
		tipsDialog.setAnimType(AnimType.Fadein);
		tipsDialog.setCancelable(false);
		tipsDialog.setNegativeText("继续充值");
		tipsDialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.setPositiveText("完成");
		tipsDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
				backToUserActivity();
			}
		});
		tipsDialog.show();
	}

	/**
	 * Requests an aggregated payment page from getPolymerizationPay and opens its URL in
	 * H5Activity tagged "jhzf". This request identifies the user by AppConfig.deviceCode and is
	 * not signed.
	 */
	private void payByPolymerization(final String totalFee) {
		if (!AppUtils.isNetworkAvailable(RechageActivity.this)) {
			AppUtils.showNetworkTip(tipsDialog,this);
			return;
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("amount",totalFee);
		formBuilder.add("userId", AppConfig.deviceCode);
		formBuilder.add("telPhone",accountInfo.phone + "");
		formBuilder.add("prjId",accountInfo.prjId + "");
		formBuilder.add("accId",accountInfo.accId + "");
		formBuilder.add("loginCode",accountInfo.phone + "," + accountInfo.loginCode);
		formBuilder.add("phoneSystem","Android");
		formBuilder.add("version",AppConfig.versionName);
		formBuilder.add("secretToken",AppConfig.secretKey);
		FormBody formBody = formBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(AppUtils.baseUrl+"getPolymerizationPay");
		requestBuilder.post(formBody);
		Request request = requestBuilder.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				enableRechargeBtnOnUi();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String response1 = response.body().string();
				// The body is parsed with fastjson here; a reply that is not JSON and a parse that
				// yields null are both treated as failure.
				final BathCodeResponse result = LoadingHelper.isJson(response1)
						? com.alibaba.fastjson.JSON.parseObject(response1, BathCodeResponse.class) : null;
				if (result == null) {
					enableRechargeBtnOnUi();
					return;
				}
				// A reply without data carries a message for the user instead of a URL.
				if (result.data == null){
					// a toast needs the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(result.getMessage());
						}
					});
					return;
				}
				Intent intent = new Intent();
				intent.setClass(RechageActivity.this, H5Activity.class);
				intent.putExtra("h5_tag", "jhzf");
				intent.putExtra("url", result.data.getUrl());
				startActivity(intent);
			}
		});
	}

	/**
	 * Starts MainUserActivity in a new task and closes this screen.
	 */
	private void backToUserActivity() {
		Intent intent = new Intent(RechageActivity.this, MainUserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Must run first: it loads accountInfo from the "adminInfo" preferences and caches the views
	 * that the loading methods use. The button starts disabled, and loadPackageList enables it
	 * once packages exist.
	 */
	private void initViews() {
		initRechargeTitleBar("充值");
		sharedPrefs = getSharedPreferences("adminInfo",MODE_PRIVATE);
		accountInfo = AppUtils.getUserInfo(sharedPrefs);
		cashAccountTxt = (TextView) findViewById(ViewIds.cash_account_txt);
		giveAccountTxt = (TextView) findViewById(ViewIds.give_account_txt);
		packageGrid = (MyGridView) findViewById(ViewIds.package_grid);
		packageItemTips = (TextView) findViewById(ViewIds.package_item_tips);
		rechargeBtn = (Button) findViewById(ViewIds.recharge_btn);
		rechargeBtn.setEnabled(false);
		packageGrid = (MyGridView) findViewById(ViewIds.package_grid);
		packageGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Selecting a real package fetches its bonus at once; the custom entry with index
				// -1 gets its bonus only after an amount is entered in the custom-amount dialog.
				if (packageAdapter != null) {
					PackageInfo mPackageInfo = packageAdapter
							.getPackage(position);
					packageAdapter.setSelected(mPackageInfo, true);
					if (mPackageInfo.index != -1)
						loadGivenMoney(mPackageInfo.amount);
				}
			}
		});
		rechargeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回此时的登录状态
				boolean isLogin = AppUtils.isLoggedIn(sharedPrefs);
				if (isLogin) {
					// Disabled before any request so repeated taps cannot start two payments; each
					// exit path below re-enables it or hands that job to the async flow.
					rechargeBtn.setEnabled(false);
					if (packageAdapter.getSelectedMap() != null) {
						// Collects the map entries marked true; only the first one in the map's
						// iteration order is used.
						ArrayList<PackageInfo> packageItems = new ArrayList<PackageInfo>();
						Set<Entry<PackageInfo, Boolean>> selectedItems = packageAdapter
								.getSelectedMap().entrySet();
						for (Iterator<Entry<PackageInfo, Boolean>> itr = selectedItems
								.iterator(); itr.hasNext();) {
							Entry<PackageInfo, Boolean> entry = itr.next();
							if (entry.getValue()) {
								packageItems.add(entry.getKey());
							}
						}
						if (packageItems.size() == 0) {
							AppUtils.showToast(RechageActivity.this,
									StringResIds.no_select_package,
									Gravity.CENTER);
							rechargeBtn.setEnabled(true);
							return;
						}
						PackageInfo selectedPackage = packageItems.get(0);
						if (selectedPackage != null) {
							// A real package becomes the recharge amount and leads to the pay-mode
							// lookup. The custom entry opens the amount dialog instead, which
							// later calls loadPayMode itself.
							if (selectedPackage.index != -1) {
								rechargeMoney = selectedPackage.amount;
								loadPayMode();

							} else {
								showNoNetworkDialog();
							}
							return;
						}
						AppUtils.showToast(RechageActivity.this,
								StringResIds.no_select_package,
								Gravity.CENTER);
					}
					// Reached when the adapter has no selection map or the first selected package
					// is null.
					rechargeBtn.setEnabled(true);
				} else {
					showBindTip();
				}
			}
		});
	}

	/**
	 * Clearing first keeps a reload from appending the packages and the custom entry a second
	 * time.
	 */
	private void resetAndLoad() {
		packageItems.clear();
		loadPackageList();
	}

	/**
	 * Package-private so RechargeRefreshTask can redraw the balances after it replaces
	 * accountInfo; a missing value shows as an empty string.
	 */
	final void refreshAccountInfo() {
		if (accountInfo != null) {
			cashAccountTxt.setText(AppUtils.textOrDefault(accountInfo.cashMoney, ""));
			giveAccountTxt.setText(AppUtils.textOrDefault(accountInfo.giveMoney, ""));
		}
	}

	/**
	 * Asks the user to bind a device; confirming opens SearchBratheDeviceActivity with
	 * capture_type 4.
	 */
	private void showBindTip() {
		tipsDialog.setTitle(getString(StringResIds.tips));
		tipsDialog.setMessage(getString(StringResIds.bind_tips2));
		tipsDialog.setAnimType(AnimType.Fadein);
		tipsDialog.setCancelable(false);
		tipsDialog.setNegativeText(getString(StringResIds.cancel));
		tipsDialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.setPositiveText(getString(StringResIds.sure));
		tipsDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RechageActivity.this,SearchBratheDeviceActivity.class);
				intent.putExtra("capture_type",4);
				startActivity(intent);
			}
		});
		tipsDialog.show();
	}

	/**
	 * Fetches the recharge packages from czquery and fills the grid. When the user has no project
	 * id, it shows the bind tip and sends no request.
	 */
	private void loadPackageList(){
		if (AppUtils.isNetworkAvailable(RechageActivity.this)){
			if (accountInfo.prjId == 0){
				showBindTip();
				return;
			}
			loadingDialog = LoadingHelper.getInstance().showLoading(RechageActivity.this,"加载..");
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("PrjID",accountInfo.prjId + "");
			formBuilder.add("TelPhone",accountInfo.phone + "");
			formBuilder.add("loginCode",accountInfo.phone + "," + accountInfo.loginCode);
			formBuilder.add("phoneSystem","Android");
			formBuilder.add("version",AppConfig.versionName);
			formBuilder.add("secretToken",AppConfig.secretKey);
			FormBody formBody = formBuilder.build();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(AppUtils.baseUrl+"czquery");
			requestBuilder.post(formBody);
			Request request = requestBuilder.build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException exception) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null){
								loadingDialog.dismiss();
							}
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String body = response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (LoadingHelper.isJson(body)) {
								if (loadingDialog != null){
									loadingDialog.dismiss();
								}
								PackageListResponse packageListResp = new Gson().fromJson(body,
										PackageListResponse.class);
								if (packageListResp.getCode().equals("0")
										&& packageListResp.getPackages() != null
										&& packageListResp.getPackages().size() > 0){
									// Example: amounts "50" and "100" become entries with index 0
									// and 1, followed by the custom entry with index -1 and amount
									// "-1", so the custom entry always comes last.
									for (int i = 0; i < packageListResp.getPackages().size(); i++) {
										PackageInfo packageInfo = new PackageInfo();
										packageInfo.index = i;
										packageInfo.amount = packageListResp.getPackages().get(i).getAmount();
										packageItems.add(packageInfo);
									}
									PackageInfo packageInfoex = new PackageInfo();
									packageInfoex.index = -1;
									packageInfoex.amount = "-1";
									packageItems.add(packageInfoex);
									// The adapter is created once and reused; later loads only
									// replace its package list.
									if (packageAdapter == null) {
										packageAdapter = new PackageAdapter(
												RechageActivity.this,
												packageItems);
									} else {
										packageAdapter.setPackages(packageItems);
									}
									packageGrid.setAdapter(packageAdapter);
									// Preselects the first real package and loads its bonus. The
									// button is enabled only on this path, after packages have
									// arrived.
									packageAdapter.setSelected(packageItems.get(0),true);
									loadGivenMoney(packageItems.get(0).amount);
									rechargeBtn.setEnabled(true);
								}
							}
						}
					});
				}
			});
		}
		else
		{
			AppUtils.showNetworkTip(tipsDialog,this);
			if (loadingDialog != null)
				loadingDialog.dismiss();
		}
	}

	/**
	 * Fetches the pay modes allowed for this project from getPayInforMode and opens the popup with
	 * them. Code "0" with an empty list shows the server's hint instead, and any other code shows
	 * its message in the error dialog.
	 */
	private void loadPayMode() {
		if (!AppUtils.isNetworkAvailable(RechageActivity.this)) {
			AppUtils.showNetworkTip(tipsDialog,this);
			rechargeBtn.setEnabled(true);
			return;
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("PRJID",accountInfo.prjId + "");
		formBuilder.add("TelPhone",accountInfo.phone + "");
		formBuilder.add("loginCode",accountInfo.phone + "," + accountInfo.loginCode);
		formBuilder.add("phoneSystem","Android");
		formBuilder.add("version",AppConfig.versionName);
		formBuilder.add("secretToken",AppConfig.secretKey);
		FormBody formBody = formBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(AppUtils.baseUrl+"getPayInforMode");
		requestBuilder.post(formBody);
		Request request = requestBuilder.build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException exception) {
				enableRechargeBtnOnUi();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
				if (!LoadingHelper.isJson(body)){

					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final PayModeResponse resp = new Gson().fromJson(body, PayModeResponse.class);
						if (resp != null) {
							if (resp.getCode().equals("0")) {
								if (resp.getModes() == null
										|| resp.getModes().size() == 0) {
									Toast.makeText(RechageActivity.this,resp.getHint(),Toast.LENGTH_SHORT).show();
									rechargeBtn.setEnabled(true);
								} else {
									List<String> payModes = resp.getModes();
									// The server's list is copied into an array because
									// setupPayChoice takes one.
									String[] payChoices = new String[payModes.size()];
									for (int i = 0; i < payModes.size(); i++) {
										payChoices[i] = payModes.get(i);
									}
									showPayChoices(payChoices);
								}
							} else {
								showErrorDialog(resp.getMessage());
								rechargeBtn.setEnabled(true);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 调取微信小程序
	 */
	private void payByMiniProgram() {
		// Builds the query string that the mini program page receives, for example
		// "totalFee=100&TelPhone=…&PrjId=…&AccID=…&RechargeWay=12&loginCode=phone,code".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("totalFee=" + rechargeMoney)
				.append("&TelPhone=" + accountInfo.phone)
				.append("&PrjId=" + accountInfo.prjId)
				.append("&AccID=" + accountInfo.accId)
				.append("&RechargeWay=" + "12")
				.append("&loginCode=" + accountInfo.phone + "," + accountInfo.loginCode);

		// Unlike payByWechat, this creates the API with the app id and a true third argument
		// before registering.
		wxApi = WXAPIFactory.createWXAPI(this, AppUtils.wxAppId, true);
		wxApi.registerApp(AppUtils.wxAppId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
		req.path = "pages/APPGoCharge/APPGoCharge?" + stringBuffer.toString();
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
		wxApi.sendReq(req);
	}

	/**
	 * 切换软键盘显示状态
	 */
	public static void hideKeyboard(View v, Context context) {
		// toggleSoftInput flips the keyboard's current state under HIDE_NOT_ALWAYS, so the effect
		// depends on whether the keyboard is showing when this runs.
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Makes a row visible for each pay-mode code the server returned; codes it does not know are
	 * ignored. A single listener, shared by every row and the cancel row, dispatches on the
	 * clicked view's id.
	 */
	private void setupPayChoice(View view, String[] payChoices) {
		RelativeLayout alipayLayout = (RelativeLayout) view
				.findViewById(ViewIds.layout_pay_1);
		RelativeLayout layout_pay_wxMiniProgram = (RelativeLayout) view.findViewById(ViewIds.layout_pay_11);
		RelativeLayout layout_pay_toTreasure = (RelativeLayout) view.findViewById(ViewIds.layout_pay_12);
		RelativeLayout wxpayLayout = (RelativeLayout) view
				.findViewById(ViewIds.layout_pay_2);
		RelativeLayout layout_pay_ccb = (RelativeLayout) view
				.findViewById(ViewIds.layout_pay_3);
		RelativeLayout layout_icbc = (RelativeLayout) view
				.findViewById(ViewIds.layout_pay_4);
		RelativeLayout layout_polymerization = (RelativeLayout) view.findViewById(ViewIds.layout_pay_26);
		RelativeLayout cancelPayLayout = (RelativeLayout) view
				.findViewById(ViewIds.layout_pay_cancel);
		final ImageView icon_alipay = (ImageView) view
				.findViewById(ViewIds.pay_chose_icon_1);
		final ImageView icon_wxpay = (ImageView) view
				.findViewById(ViewIds.pay_chose_icon_2);
		final ImageView icon_ccb = (ImageView) view
				.findViewById(ViewIds.pay_chose_icon_3);
		final ImageView icon_icbc = (ImageView) view
				.findViewById(ViewIds.pay_chose_icon_4);

		// Example: modes ["100", "26"] reveal only layout_pay_1 and layout_pay_26.
		for (int i = 0; i < payChoices.length; i++) {
			if (payChoices[i].equals("100")) {
				alipayLayout.setVisibility(View.VISIBLE);
			} else if (payChoices[i].equals("9")) {
				layout_icbc.setVisibility(View.VISIBLE);
			} else if (payChoices[i].equals("8")) {
				layout_pay_ccb.setVisibility(View.VISIBLE);
			} else if (payChoices[i].equals("81")) {
				layout_pay_wxMiniProgram.setVisibility(View.VISIBLE);
			} else if (payChoices[i].equals("12")) {
				layout_pay_toTreasure.setVisibility(View.VISIBLE);
			} else if (payChoices[i].equals("2")) {
				wxpayLayout.setVisibility(View.VISIBLE);
			} else if (payChoices[i].equals("26")) {
				layout_polymerization.setVisibility(View.VISIBLE);
			}
		}

		// Every click, cancel included, ends by dismissing popWindow; the payment methods read
		// rechargeMoney as it stands at click time.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == ViewIds.layout_pay_1) {
					icon_alipay.setVisibility(View.VISIBLE);
					payByWechat(rechargeMoney);
				} else if (v.getId() == ViewIds.layout_pay_11) {
				} else if (v.getId() == ViewIds.layout_pay_12) {
					payByMiniProgram();
				} else if (v.getId() == ViewIds.layout_pay_2) {
					icon_wxpay.setVisibility(View.VISIBLE);
					payByAlipay(accountInfo,rechargeMoney);
				} else if (v.getId() == ViewIds.layout_pay_3) {
					icon_ccb.setVisibility(View.VISIBLE);
				} else if (v.getId() == ViewIds.layout_pay_4) {
					icon_icbc.setVisibility(View.VISIBLE);
				} else if (v.getId() == ViewIds.layout_pay_26) {
					payByPolymerization(rechargeMoney);
				}
				popWindow.dissmiss();
			}
		};
		alipayLayout.setOnClickListener(listener);
		wxpayLayout.setOnClickListener(listener);
		layout_pay_ccb.setOnClickListener(listener);
		layout_icbc.setOnClickListener(listener);
		layout_pay_wxMiniProgram.setOnClickListener(listener);
		layout_pay_toTreasure.setOnClickListener(listener);
		layout_polymerization.setOnClickListener(listener);
		cancelPayLayout.setOnClickListener(listener);
		// The button is re-enabled as soon as the popup is built, so closing it with cancel leaves
		// recharge usable.
		rechargeBtn.setEnabled(true);
	}


	/**
	 * Reloads the account from accountInfo after a successful Alipay payment. RechargeCallback
	 * receives the reply and RechargeRefreshTask stores the new user and redraws the balances.
	 */
	private void loadAccountInfo(UserInfo user) {
		if (!AppUtils.isNetworkAvailable(RechageActivity.this)) {
			AppUtils.showNetworkTip(tipsDialog,this);
			return;
		}

		FormBody.Builder formBuilder = new FormBody.Builder();
		formBuilder.add("PrjID",user.prjId + "");
		formBuilder.add("AccID",user.accId + "");
		formBuilder.add("TelPhone",user.phone + "");
		formBuilder.add("WXID","0");
		formBuilder.add("isOpUser","0");
		formBuilder.add("loginCode",user.phone + "," + user.loginCode);
		formBuilder.add("phoneSystem","Android");
		formBuilder.add("version",AppConfig.versionName);
		formBuilder.add("secretToken",AppConfig.secretKey);
		FormBody formBody = formBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(AppUtils.baseUrl+"accountInfo");
		requestBuilder.post(formBody);
		Request request = requestBuilder.build();
		httpClient.newCall(request).enqueue(new RechargeCallback(this,user));
	}

	/**
	 * The order matters: initViews loads accountInfo and the views that refreshAccountInfo and
	 * resetAndLoad rely on. EventBus registration is undone in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_mywallet);
		initViews();
		refreshAccountInfo();
		resetAndLoad();
		EventBus.getDefault().register(this);
		// Only "re_finish" is remembered; it switches the back handling and asks whether the
		// recharge is finished.
		if (getIntent().getStringExtra("wx_code") != null){
			if (getIntent().getStringExtra("wx_code").equals("re_finish")){
				wxCode = getIntent().getStringExtra("wx_code");
				showFinishDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * With wxCode set to "re_finish", back posts the sticky event and returns to MainUserActivity,
	 * and the default back handling is skipped; any other state falls through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){  //监控/拦截/屏蔽返回键
			if (wxCode != null && wxCode.equals("re_finish")){
				EventBus.getDefault().postSticky("re_finish");
				backToUserActivity();
				return false;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Custom-amount dialog for the index -1 package. Cancelling it or tapping its cancel text
	 * re-enables the button.
	 */
	public void showNoNetworkDialog() {
		final Dialog dialog = new Dialog(this, StyleRes.dialog_untran);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				rechargeBtn.setEnabled(true);
			}
		});
		View view = getLayoutInflater().inflate(
				LayoutRes.recharge_account_layout, null);
		final EditText account_edit = (EditText) view
				.findViewById(ViewIds.account_edit);
		TextView cancel_txt = (TextView) view.findViewById(ViewIds.cancel_txt);
		TextView sure_txt = (TextView) view.findViewById(ViewIds.sure_txt);

		dialog.setContentView(view);
		dialog.show();

		account_edit.requestFocus();
		// After 100 ms the keyboard is toggled, once the dialog and the focused field are on
		// screen.
		handler.postDelayed(new Runnable() {
			public void run() {
				hideKeyboard(account_edit,RechageActivity.this);
			}
		}, 100);

		// The dialog is stored as the tag so both listeners can find it from the clicked view.
		cancel_txt.setTag(dialog);
		sure_txt.setTag(dialog);

		cancel_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog tempDialog = (Dialog) v.getTag();
				if (tempDialog != null) {
					rechargeBtn.setEnabled(true);
					tempDialog.dismiss();
				}
			}
		});

		sure_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog tempDialog = (Dialog) v.getTag();
				if (tempDialog != null) {
					tempDialog.dismiss();
					String trim = account_edit.getText().toString();
					try {
						// Accepts whole numbers from 300 to 1000 inclusive. For example, "500"
						// becomes rechargeMoney "500" and requests the pay modes and the bonus;
						// "250" or "abc" (which makes Integer.valueOf throw) shows the range toast
						// and re-enables the button.
						int i = Integer.valueOf(trim);
						if (i >= 300 && i <= 1000) {
							rechargeMoney = String.valueOf(i);
							loadPayMode();
							loadGivenMoney(String.valueOf(i));
						} else {
							rechargeBtn.setEnabled(true);
							AppUtils.showToast(RechageActivity.this,
									StringResIds.insert_recharge_tip2, Gravity.CENTER);
						}
					} catch (Exception e) {
						rechargeBtn.setEnabled(true);
						AppUtils.showToast(RechageActivity.this,
								StringResIds.insert_recharge_tip2, Gravity.CENTER);
					}
				}
			}
		});
	}

}
