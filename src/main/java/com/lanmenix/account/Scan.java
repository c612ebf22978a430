/*
 * Runs a camera QR scanner and turns a scanned code into a transfer, payment, event or door-open
 * request. onResume builds a new camera manager and opens the camera at once if the preview
 * surface exists, otherwise surfaceCreated opens it; onPause stops the capture handler, beeper and
 * camera. Each scan is validated and decoded by parseQrCode into the msg field, whose second entry
 * picks the request id that onCommunication and onSucceed then act on. After success it opens
 * ScanTransfer or ScanPay or shows a result dialog, registering with ActivityObservable so a later
 * notification finishes this screen.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.lanmenix.camera.CameraManager;
import com.lanmenix.storage.AccountStorage;
import com.lanmenix.interfaces.OnCommunicationListener;
import app.pay.ScanListener;
import com.lanmenix.popwindow.MessagePopWindow;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.ActivityObservable;
import com.lanmenix.util.QrCodeUtil;
import com.lanmenix.util.RequestData;
import com.lanmenix.qr.BeepManager;
import com.lanmenix.qr.CaptureHandler;
import com.lanmenix.qr.ViewfinderView;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class Scan extends Activity implements SurfaceHolder.Callback,
		OnClickListener, OnCommunicationListener, ScanListener, Observer {

	private ActivityHelper helper;
	private boolean hasSurface;
	private CameraManager cameraManager;
	private ViewfinderView viewfinder;
	private BeepManager beepManager;
	private CaptureHandler captureHandler;
	private String[] msg;

	/**
	 * 打开Camera，开始预览
	 * 
	 * @param surfaceHolder
	 *            预览界面SurfaceView控件的surfaceHolder
	 */
	private void startCamera(SurfaceHolder surfaceHolder) {
		// Returns if the camera is already open; the capture handler is created only when missing,
		// since onPause sets it to null.
		if (cameraManager.isOpen())
			return;
		try {
			cameraManager.openDriver(surfaceHolder);
			if (captureHandler == null)
				captureHandler = new CaptureHandler("UTF-8", cameraManager,
						this);
		} catch (Exception e) {
			new MessagePopWindow(this, getString(R.string.open_camera_failed))
					.show();
		}
	}

	/**
	 * 解析二维码
	 * 
	 * @param qrCode
	 *            扫描到的二维码内容
	 * @return 解析出的各字段，二维码无效时返回null
	 */
	private String[] parseQrCode(String qrCode) {
		// Strips everything up to the last ?code= and splits on commas, so prefix?code=ABC,123
		// gives ABC and 123; exactly a payload and a checksum must remain.
		String[] wholeQR = qrCode.replaceAll(".+\\?code=", "").split(",");
		// Every rejection in this method shows the same expired-code message, restarts the preview
		// and returns null.
		if (wholeQR.length != 2) {
			helper.showMessage(getString(R.string.expire_qr_code));
			restartPreview();
			return null;
		}
		// The checksum of the payload bytes must equal the second part; a non-numeric second part
		// throws and lands in the catch.
		int checkCode = QrCodeUtil.checksum(wholeQR[0].getBytes(), wholeQR[0].length());
		try {
			if (checkCode != Integer.parseInt(wholeQR[1])) {
				helper.showMessage(getString(R.string.expire_qr_code));
				restartPreview();
				return null;
			}
			int clientId = Integer.parseInt(helper
					.getResultField("AccountLogin", "ClientID"));
			// The logged-in ClientID is split into bits 8 to 23 and bits 0 to 7; for example
			// 0x123456 gives 0x1234 and 0x56.
			qrCode = QrCodeUtil.decode(clientId >> 8 & 0xffff,
					clientId >> 0 & 0xff, wholeQR[0]);
			if (qrCode == null) {
				helper.showMessage(getString(R.string.expire_qr_code));
				restartPreview();
				return null;
			}
			ActivityHelper.log("qr = " + qrCode);
			String[] msg = qrCode.split(",");
			// Decoded text needs at least five comma-separated fields, since the handlers below
			// read indexes 1 and 4.
			if (msg.length < 5) {
				helper.showMessage(getString(R.string.expire_qr_code));
				restartPreview();
				return null;
			}
			return msg;
		} catch (Exception e) {
			helper.showMessage(getString(R.string.expire_qr_code));
			restartPreview();
			return null;
		}
	}

	/**
	 * 根据二维码类型，去进行后续的处理
	 */
	private void handleQrCode() {
		if (msg == null) {
			helper.showMessage(getString(R.string.expire_qr_code));
			restartPreview();
			return;
		}
		int type = Integer.parseInt(msg[1]);
		// Progress is shown before branching; the unknown-type branch hides it again through
		// restartPreview.
		helper.showProgress();
		switch (type) {
		case 1: // 转账
			prepareTransfer();
			break;
		case 2: // 扫码支付（设备）
		case 3: // 扫码支付（订单）
			// Both payment kinds share request 3, which later checks msg[1] to choose an order or
			// a device lookup.
			helper.startRequest(this, 3);
			break;
		case 4: // 事件
		case 5: // 开门
			helper.startRequest(this, type);
			break;
		default:
			helper.showMessage(getString(R.string.expire_qr_code));
			restartPreview();
			break;
		}
	}

	/**
	 * 保存转账所需的数据，然后去请求要转账目标用户的账户信息
	 */
	private void prepareTransfer() {
		// msg[4] is the account sent to GetAccInfo for a transfer; a code carrying the user's own
		// account number is refused.
		if (msg[4].equals(helper.getAccNum())) {
			helper.showMessage(getString(R.string.same_account_can_not_transfer));
			restartPreview();
			return;
		}
		// Stored account info is loaded into the helper's GetAccInfo result before the network
		// request runs.
		AccountStorage accInfo = new AccountStorage(this, "GetAccInfo");
		helper.putResult("GetAccInfo", accInfo.load());
		// 由于获取其他人的头像仅仅是为了给转账页面使用，是可有可无的。所以没必要一定要先拿到头像才去跳转到转账页面。
		// 因此如果获取失败，照样去跳转到转账页面，只不过不显示头像而已。
		AccountStorage accPhoto = new AccountStorage(this, "GetAccPhoto");
		helper.putResult("GetAccPhoto", accPhoto.load());
		helper.startRequest(this, Integer.parseInt(msg[1]));
	}

	/**
	 * 向服务端发送扫码事件或者开门的请求
	 * 
	 * @return 发送请求成功与否
	 */
	private boolean sendQrEvent() {
		// Event and door codes need seven fields: type at 1, event id at 4, custom data at 5 and
		// courtyard id at 6.
		if (msg.length < 7)
			return false;
		// CardNo comes from the GetQRCode result that onCommunication requests just before calling
		// this method.
		String cardNum = helper.getResultField("GetQRCode", "CardNo");
		String type = msg[1];
		String eventId = msg[4];
		String customedData = msg[5];
		String courtyardId = msg[6];
		String eventData = RequestData.qrEvent(helper.getAccNum(), type, cardNum,
				eventId, customedData, courtyardId);
		return helper.request("QREvent", eventData);
	}

	/**
	 * 扫码支付的处理，前面的数据已经处理好了，只需要跳转到ScanPay进行处理即可
	 */
	private void openScanPay() {
		Intent intent = new Intent(this, ScanPay.class);
		intent.putExtra("CategoryID", msg);
		ActivityObservable.getInstance().addObserver(this);
		startActivity(intent);
	}

	/**
	 * 重新启动扫描预览
	 */
	public void restartPreview() {
		helper.hideProgress();
		// The handler is null after onPause and before the camera opens, so no restart is queued
		// then; otherwise the preview restarts after a one-second delay.
		if (captureHandler != null)
			captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
	}

	/**
	 * 预览到二维码时的回调函数
	 * 
	 * @param result
	 *            解析到的二维码信息
	 */
	@Override
	public void onScanResult(Result result) {
		beepManager.playBeepSoundAndVibrate();
		String qrcode = ResultParser.parseResult(result).getDisplayResult()
				.trim();
		// msg is kept in a field because onCommunication and onSucceed read it later.
		msg = parseQrCode(qrcode);
		if (msg != null)
			handleQrCode();
	}

	/**
	 * 服务端请求成功后的回调函数
	 */
	@Override
	public void onSucceed(int id) {
		helper.hideProgress();
		switch (id) {
		case 1:
			Intent intent = new Intent(this, ScanTransfer.class);
			intent.putExtra("Msg", msg);
			// Registered before leaving, so a later ActivityObservable notification finishes this
			// scanner through update.
			ActivityObservable.getInstance().addObserver(this);
			startActivity(intent);
			break;
		case 3: // 扫码支付
			openScanPay();
			break;
		case 4: // 事件扫码
			ActivityObservable.getInstance().addObserver(this);
			helper.showResultDialog(getString(R.string.event_result),
					getString(R.string.event_success));
			break;
		case 5: // 开门
			ActivityObservable.getInstance().addObserver(this);
			helper.showResultDialog(getString(R.string.open_door_result),
					getString(R.string.open_request_sended));
			break;
		}
	}

	/**
	 * 服务端请求失败后的回调函数
	 */
	@Override
	public void onFailed(int id) {
		// Any failed id hides progress and queues a preview restart before the error is shown.
		restartPreview();
		helper.showError();
	}

	/**
	 * 向服务端发送请求的回调函数
	 * 
	 * @return 发送请求成功与否
	 */
	@Override
	public boolean onCommunication(int requestId) {
		boolean success;
		switch (requestId) {
		case 1:
			String data = RequestData.accInfo(msg[4]);
			success = helper.request("GetAccInfo", data);
			if (success) {
				data = RequestData.accPhoto(msg[4]);
				// The photo result is ignored; success rests on the account info and then the
				// transfer-wallet request.
				helper.request("GetAccPhoto", data);
				data = RequestData.qrTransferWallet(helper.getAccNum());
				success = helper.request("GetQRTransferWallet", data);
			}
			break;
		case 3:
			String accData = RequestData.accCardInfo(helper.getAccNum(), "2");
			success = helper.request("GetAccCardInfo", accData);
			if (success) {
				ArrayList<HashMap<String, String>> cards = new ArrayList<HashMap<String, String>>();
				// Cards are fetched with the argument 2; the first returned card's CardAccNum is
				// used, and an empty list fails the request.
				helper.getResultList("GetAccCardInfo", cards);
				if (cards.isEmpty()) {
					success = false;
					break;
				}
				String cardNum = cards.get(0).get("CardAccNum");
				// Type 3 treats msg[4] as an order number; type 2 needs seven fields and sends
				// msg[4] as subsystem id and msg[6] as device id.
				if (msg[1].equals("3")) {
					String orderNum = msg[4];
					accData = RequestData.orderByNum(helper.getAccNum(), orderNum, cardNum);
					success = helper.request("GetOrderByNum", accData);
				} else {
					if (msg.length < 7)
						return false;
					String subsystemId = msg[4];
					String deviceId = msg[6];
					accData = RequestData.deviceInfo(helper.getAccNum(), deviceId, subsystemId, cardNum);
					success = helper.request("GetDeviceInfo", accData);
				}
			}
			break;
		case 4:
		case 5:
			accData = RequestData.accCardInfo(helper.getAccNum(), "2");
			success = helper.request("GetAccCardInfo", accData);
			if (!success)
				break;
			ArrayList<HashMap<String, String>> cards = new ArrayList<HashMap<String, String>>();
			helper.getResultList("GetAccCardInfo", cards);
			if (cards.isEmpty()) {
				success = false;
				break;
			}
			String cardNum = cards.get(0).get("CardAccNum");
			String cardData = RequestData.qrCode(helper.getAccNum(), cardNum);
			// Both steps must succeed: the QR code result supplies the card number that
			// sendQrEvent reads.
			success = helper.request("GetQRCode", cardData);
			if (success) {
				success = sendQrEvent();
			}
			break;
		default:
			success = false;
			break;
		}
		return success;
	}

	/**
	 * 界面点击的回调函数
	 */
	@Override
	public void onClick(View v) {
		// Tapping the viewfinder, the only view given this listener, toggles the flashlight.
		cameraManager.toggleFlashlight();
	}

	/**
	 * 创建页面的回调函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scan);
		helper = new ActivityHelper(this);
		helper.setTitle(getString(R.string.scan));
		hasSurface = false;
		beepManager = new BeepManager(Scan.this);
	}

	/**
	 * 销毁页面的回调函数
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (viewfinder != null)
			viewfinder.close();
		// Removes every observer from the shared observable, not only this activity.
		ActivityObservable.getInstance().deleteObservers();
	}

	/**
	 * 暂停页面的回调函数
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		beepManager.close();
		cameraManager.closeDriver();
		// When no surface was created yet, the callback added in onResume is detached so a later
		// surface creation does not open the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(Scan.this);
		}
	}

	/**
	 * 恢复页面的回调函数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new camera manager is made on each resume, since onPause closed the previous driver.
		cameraManager = new CameraManager(getApplication());
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinder.setCameraManager(cameraManager);
		viewfinder.setOnClickListener(Scan.this);
		beepManager.updatePrefs();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			startCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(Scan.this);
		}
		// Queues a scan restart; if the handler does not exist yet this only hides progress.
		restartPreview();
	}

	/**
	 * 扫描界面SurfaceView改变的回调函数
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * 当扫描界面SurfaceView创建的回调函数，如果是第一次创建，则打开摄像头
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation opens the camera; surfaceDestroyed clears the flag so a new
		// surface opens it again.
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	/**
	 * 当扫描界面销毁的回调函数
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 应用的观察者-被观察者模式的回调函数，当结束其他界面时同时也结束本界面
	 * 
	 * @param data
	 *            与被观察者关联的数据
	 */
	@Override
	public void update(Observable o, Object data) {
		finish();
	}
}
