/*
 * Shows a payment QR code built from account fields and an authorization code, and watches for the
 * payment made with it. In dynamic mode (intent extra "Status", true by default) the code comes
 * from a GetQRCode request that RefreshCountdown repeats after a server-given number of seconds,
 * while a Timer polls GetOrderByCode every two seconds. In static mode the code is fixed and only
 * a local timestamp changes. shouldAccept sends the requests and onChange uses the results by
 * request code: 1 for the order, 2 for QR data. Once an order status is final, a result page
 * opens, and update finishes this page when CallbackObservable notifies it.
 */
package com.lanmenix.scp50;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.BigQrCode;
import com.lanmenix.qr.QRCodeEncoder;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.Encrypt;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class VirtualCard extends BaseActivity implements SelectionListener, View.OnClickListener, TypeEvaluator<Rect>, ValueAnimator.AnimatorUpdateListener, Observer
{
	/** 用于呈现二维码数据的ImageView */
	private ImageView qrView;
	/** 账号的聚合账号 */
	private String accNum;
	/** 轮询订单状态的计时器 */
	private Timer refreshTimer;
	/**
	 * Times the QR validity period; its onFinish requests a new code.
	 */
	private RefreshCountdown refreshCountdown;
	/** 上一次的授权码，用新授权码查不到订单时再用它查询 */
	private String previousAuthNum;
	/** 对应的卡号 */
	private String cardNo;
	/** 授权码 */
	private String authNum;
	/** 客户端ID的高、低位 */
	private String clientNoHigh, clientNoLow;
	/** 人员ID */
	private String personId;
	/** 消费账号 */
	private String cardAccNum;
	/** 发卡机构ID */
	private String epId;
	/** 是否是动态刷新状态 */
	private boolean dynamicMode;
	private AppHelper helper;

	private Bitmap qrBitmap;
	private Bitmap cardPic;

	private BigQrCode bigQrPopup;

	private String timeStamp;
	/**
	 * Appended to the QR payload only for flavor 2; set to "0" in static mode.
	 */
	private String validTime;

	/**
	 * Cleared in onPause and set in onStart and onResume; it gates order polling and countdown
	 * restarts.
	 */
	private boolean isVisible = true;
	/** 倒计时在不可见时结束，未重新启动 */
	private boolean countdownStopped = false;
	//用于标记是否已经完成缴费，完成订单
	private boolean finished = false;

	private void applyWindowStyle() {
		int sdkVersion = Build.VERSION.SDK_INT;
		// From Lollipop the status bar gets the blue_normal background; from M every system UI
		// visibility flag is cleared.
		if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.blue_normal));
			if(sdkVersion >= Build.VERSION_CODES.M) {
				View decor = window.getDecorView();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				decor.setSystemUiVisibility(0);
			}
		}
	}

	private void handleOrderStatus() {
		String orderStatus = helper.getResultField("GetOrderByCode", "Status");
		if(orderStatus == null) {
			return;
		}
		// After a final status, poll results still in the queue are ignored, so the result page
		// opens only once.
		if(finished) {
			return;
		}
		// Only "2" (opens PaySuccess) and "3" (opens the failure page) stop polling; any other
		// status returns and polling continues.
		if(orderStatus.equals("2")) {
			// Registering lets update() close this page when CallbackObservable notifies its
			// observers.
			CallbackObservable.getInstance().addObserver(this);
			Intent intent = new Intent(VirtualCard.this, PaySuccess.class);
			intent.putExtra("CategoryID", 1);
			startActivity(intent);
		} else if(orderStatus.equals("3")) {
			CallbackObservable.getInstance().addObserver(this);
			helper.openFailedPage(getString(R.string.pay_result), getString(R.string.pay_failed));
		} else {
			return;
		}
		refreshTimer.cancel();
		finished = true;
	}

	private void showBigQr() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int[] start = new int[2];
		qrView.getLocationInWindow(start);
		// The Rect holds margins, not bounds: left is the view's x in the window, top its y, and
		// bottom the gap from the view's bottom to the display's bottom; right repeats left. For
		// example, a 1920px display with a 600px-tall view at (100, 400) gives Rect(100, 400, 100,
		// 920).
		Rect startRect = new Rect(start[0], start[1], start[0], size.y - start[1] - qrView.getHeight());
		if(bigQrPopup == null) {
			// Created once and reused; later calls only update its bitmap and toggle it.
			bigQrPopup = new BigQrCode(this, qrView, startRect);
		}
		bigQrPopup.setQrBitmap(qrBitmap);
		bigQrPopup.toggle();

		// Moves the margins toward 30dp at the sides and 0 at top and bottom while alpha goes from
		// 0 to 1, both over 500 ms.
		ValueAnimator scaleAnimator = ValueAnimator.ofObject(VirtualCard.this, startRect, 
				new Rect(AppHelper.dpToPx(VirtualCard.this, 30f), 0, AppHelper.dpToPx(this, 30f), 0));
		scaleAnimator.addUpdateListener(VirtualCard.this);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bigQrPopup, "alpha", 0f, 1f);
		AnimatorSet set = new AnimatorSet();
		set.play(scaleAnimator).with(alphaAnimator);
		set.setDuration(500);
		set.start();
	}

	/** 读取授权码、卡号等生成二维码所需的参数 */
	private void refreshAuthParams() {
		// Kept so order polling can retry with the code shown before this refresh.
		previousAuthNum = authNum;
		if(dynamicMode) {
			authNum = helper.getResultField("GetQRCode", "AuthNum");
			cardNo = helper.getResultField("GetQRCode", "CardNo");
			timeStamp = helper.getResultField("GetQRCode", "TimeStamp");
		} else {
			// Static mode has no server code: the auth number is "1", the card number comes from
			// GetAccInfo or else AccountLogin, and the timestamp is device-clock seconds.
			authNum = "1";
			cardNo = helper.getResultField("GetAccInfo", "CardNo");

			if(cardNo == null) {
				cardNo = helper.getResultField("AccountLogin", "CardNo");
			}
			timeStamp = "" + System.currentTimeMillis()/1000;
		}
	}

	/** 增加屏幕亮度 */
	private void setMaxBrightness() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams params = window.getAttributes();
		params.screenBrightness = 0.8f;
		window.setAttributes(params);
	}

	private void generateQrCode() {
		try {
			refreshAuthParams();

			String accName = helper.getResultField("GetAccInfo", "AccName");
			String[] paramArray;
			// The array is passed to Encrypt.encryptQr in this order, so reordering changes the
			// payload; validTime is appended only for flavor 2 when it is non-null.
			if(this.getResources().getInteger(R.integer.flavor) == 2 && this.validTime!=null) {
				paramArray = new String[] {
						clientNoLow, clientNoHigh, accNum, 
						cardNo, accName, personId, authNum,
						cardAccNum, timeStamp, epId, validTime
				};
			}else {
				paramArray = new String[] {
						clientNoLow, clientNoHigh, accNum, 
						cardNo, accName, personId, authNum,
						cardAccNum, timeStamp, epId
				};
			}
			String qrData = Encrypt.encryptQr(VirtualCard.this, paramArray);
			// On failure the previous bitmap stays on screen.
			if(qrData == null) {
				helper.showToast("生成二维码失败");
				return;
			}
			qrData = qrData.trim();
			AppHelper.ignore("qrData = " + qrData);
			qrBitmap = new QRCodeEncoder(VirtualCard.this, qrData).encodeAsBitmap();
			qrView.setImageBitmap(qrBitmap);

			if(bigQrPopup != null && bigQrPopup.isShowing()) {
				bigQrPopup.setQrBitmap(qrBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
		// Interpolates left, top and bottom linearly and copies left into right; the cast
		// truncates toward zero. For example, start (100, 400, _, 920), end (90, 0, _, 0) and
		// fraction 0.5 give left 95, top 200, bottom 460.
		int x = startValue.left + (int)((endValue.left - startValue.left)*fraction);
		int y = startValue.top + (int)((endValue.top - startValue.top)*fraction);
		int z = startValue.bottom + (int)((endValue.bottom - startValue.bottom)*fraction);
		return new Rect(x, y, x, z);
	}

	@Override
	public void onSelect(int requestCode) {
		helper.dismissProgressDialog();
	
		// The helper's last message is shown only for request 2.
		if(requestCode == 2) {
			helper.showLastMessage();	
		}
	}

	@Override
	public void onChange(int requestCode) {
		helper.dismissProgressDialog();

		if(requestCode == 1){
			handleOrderStatus();
		}else if(requestCode == 2){
			generateQrCode();
		}
	}

	@Override
	public boolean shouldAccept(int requestCode) {
		String request;
		boolean flag;
		if(requestCode == 1){
			// If the lookup with the current code fails, it is retried with the previous code when
			// one exists, and the retry's result is returned.
			request = ServiceRequests.authorizeCard(DataAccess.getAccNum(), authNum, cardAccNum);
			flag = helper.sendRequest("GetOrderByCode", request);
			if(flag)
				return true;
			if(previousAuthNum == null)
				return false;
			request = ServiceRequests.authorizeCard(DataAccess.getAccNum(), previousAuthNum, cardAccNum);
			flag = helper.sendRequest("GetOrderByCode", request);
			return flag;
		}else if(requestCode == 2) {
			// The GetQRCode request is built by queryCardBalance from the account and consumption
			// account numbers.
			request = ServiceRequests.queryCardBalance(DataAccess.getAccNum(), cardAccNum);
			flag = helper.sendRequest("GetQRCode", request);
			return flag;
		}else {
			return flag = false;
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Rect newMargins = (Rect)animation.getAnimatedValue();
		bigQrPopup.setImageMargins(newMargins);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.virtual_card_qr:
			showBigQr();
			break;
		case R.id.virtual_card_back:
			finish();
			break;
		case R.id.virtual_card_refresh:
			// Dynamic mode restarts the countdown from its full length and fetches a new code;
			// static mode rebuilds the code locally with a fresh timestamp.
			if(dynamicMode){
				refreshCountdown.cancel();
				helper.startRequestThread(this, 2);
				refreshCountdown.start();
			}else {
				generateQrCode();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on at 0.8 brightness; the window attributes are set before the layout.
		setMaxBrightness();
		setContentView(R.layout.virtual_card);

		helper = new AppHelper(this);
		qrView = (ImageView)findViewById(R.id.virtual_card_qr);
		TextView warningView = (TextView)findViewById(R.id.virtual_card_warning);
		TextView accNameView = (TextView)findViewById(R.id.virtual_card_name);
		accNameView.setText(helper.getResultField("GetAccInfo", "AccName"));

		qrView.setOnClickListener(this);

		Intent intent = getIntent();
		dynamicMode = intent.getBooleanExtra("Status", true);

		//接收发卡机构
		epId = intent.getStringExtra("EPID");
		if(epId == null)
			epId = DataAccess.getDefaultEpID();

		//接收卡照片，并解码
		String cardPicStr = helper.getResultField("GetCardPic", "Pic");
		if(cardPicStr != null && !cardPicStr.equals("")) {
			cardPic = BitmapUtil.decodeBase64Bitmap(cardPicStr);
		}

		accNum = DataAccess.getAccNum();
		String clientNoStr = helper.getResultField("GetAccInfo", "ClientID");
		if(clientNoStr == null) {
			clientNoStr = helper.getResultField("AccountLogin", "ClientID");
		}
		// Takes ClientID from GetAccInfo, else from AccountLogin, and splits it into bits 8 to 23
		// (high) and bits 0 to 7 (low). For example, 74565 (0x12345) gives high 291 (0x123) and
		// low 69 (0x45).
		int clientNo = Integer.parseInt(clientNoStr);
		clientNoHigh = "" + ((clientNo >> 8) & 0xFFFF);
		clientNoLow = "" + (clientNo & 0xFF);
		personId = helper.getResultField("GetAccInfo", "PersonID");

		// 消费账号
		cardAccNum = helper.getResultField("GetAccInfo", "CardAccNum");
		if(cardAccNum == null) {
			cardAccNum = helper.getResultField("AccountLogin", "CardAccNum");
		}
		//动态模式
			if(dynamicMode) {
				String timeStr = helper.getResultField("GetQRCode", "Time");
				validTime = helper.getResultField("GetQRCode", "ValidTime");
				
				// Time is in seconds: "60" gives a 60000 ms countdown that fires once.
				long refreshMillis = Long.parseLong(timeStr)*1000L;
				refreshCountdown = new RefreshCountdown(refreshMillis);
				//启动倒数计时
				refreshCountdown.start();

				refreshTimer = new Timer();
				QrRefreshTask refreshTask = new QrRefreshTask();
				// The first poll runs after two seconds, then one every two seconds on the Timer's
				// own thread.
				refreshTimer.schedule(refreshTask, 2000L, 2000L);
			} else {
				warningView.setVisibility(View.VISIBLE);
				// validTime "0" is non-null, so flavor 2 still appends it.
				validTime = "0";
			}
		
		// Needs every field set above, so it runs last.
		generateQrCode();
		applyWindowStyle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops notifications, the popup, polling and the countdown so nothing acts on a destroyed
		// page, then frees the card photo.
		CallbackObservable.getInstance().deleteObserver(this);
		if(bigQrPopup != null) {
			bigQrPopup.dismiss();
		}

		if(refreshTimer != null) {
			refreshTimer.cancel();
		}
		if(refreshCountdown != null) {
			refreshCountdown.cancel();
		}
		if(cardPic != null && !cardPic.isRecycled()) {
			cardPic.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible =false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isVisible =true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible =true;
		// A countdown that ended while the page was hidden did not restart, so a fresh code is
		// fetched and the countdown restarted here.
		if(countdownStopped && refreshCountdown != null) {
			countdownStopped = false;
			helper.startRequestThread(this, 2);
			refreshCountdown.start();
		}
	}

	class QrRefreshTask extends TimerTask{
		@Override
		public void run() {
			// Polls are skipped while the page is paused; the timer itself keeps running.
			if(isVisible) {
				helper.startRequestThread(VirtualCard.this, 1);
			}
		}
	}

	/** 倒计时结束后重新请求二维码 */
	private class RefreshCountdown extends CountDownTimer{
		private RefreshCountdown(long totalTime) {
			super(totalTime, totalTime);
		}
		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
			// Requests a new code every time, but restarts only while visible; otherwise
			// countdownStopped leaves the restart to onResume.
			helper.startRequestThread(VirtualCard.this, 2);
			if(isVisible) {
				start();
			} else {
				countdownStopped = true;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		this.finish();		
	}
}
