/*
 * Runs the camera scanner and turns a decoded QR code into a transfer, payment, event, door or
 * identity request. onResume registers the surface callback, surfaceCreated checks camera
 * permission and opens the driver, and onPause shuts the capture handler and driver down.
 * onScanResult either hands the raw text back to the caller or decrypts it into qrParts, whose
 * type field picks a request code for startRequestThread. shouldAccept and onChange both switch on
 * that code, sending the server calls and opening the next screen. Screens opened from here
 * register this activity with the shared CallbackObservable, and update() then finishes the
 * scanner.
 */
package com.lanmenix.scp50;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.PermissionAlertDialog;
import com.lanmenix.qr.BeepManager;
import com.lanmenix.qr.CameraManager;
import com.lanmenix.qr.CaptureHandler;
import com.lanmenix.qr.ViewfinderView;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.Encrypt;
import com.lanmenix.util.ServiceRequests;

import app.pay.ScanListener;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 *  扫一扫操作
 */
public class Scan extends BaseActivity implements SurfaceHolder.Callback, ScanListener, SelectionListener, Observer {

    /**
     * Comma-separated fields of the decrypted QR text, set by decodeQr. Field 1 is the type;
     * shouldAccept, sendQrEvent and the next screens read further fields by fixed index.
     */
    private String[] qrParts;

    /**
     * IDNo of the logged-in account, sent with the scanned idNo in request 6.
     */
    private String accountIdNo;

    /**
     * Scanned 18-character text kept for request 6 of shouldAccept.
     */
    private String idNo;

    /**
     * Comes from the launching intent's "data" extra and is -1 when that extra is absent. A value
     * of 1 makes onScanResult return the raw text instead of processing it.
     */
    private int dataType;

    private CameraManager cameraManager;

    /**
     * Created in openCamera and nulled in onPause, so restartPreview and onPause check it for
     * null.
     */
    private CaptureHandler captureHandler;

    private ViewfinderView viewfinderView;

    private SurfaceHolder surfaceHolder;

    private BeepManager beepManager;

    private AppHelper serverRequest;

    private void requestCameraPermission() {
        // Below Android M the permission is granted at install time, so the camera opens at once.
        // Otherwise the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera(surfaceHolder);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private boolean sendQrEvent() {
        // Needs a successful GetQRCode request first, since CardNo is read from its result; cases
        // 4 and 5 of shouldAccept keep that order.
        String cardNo = serverRequest.getResultField("GetQRCode", "CardNo");
        String type = qrParts[1];
        String userAccount = qrParts[4];
        String devNum = qrParts[5];
        String mode = qrParts[6];

        String args = ServiceRequests.buildQrCode(DataAccess.getAccNum(), type, cardNo, userAccount,
                devNum, mode);

        return serverRequest.sendRequest("QREvent", args);
    }

    /**	打开相机，并初始化相机参数
     *
     * @param surfaceHolder 预览界面
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // Both surfaceCreated and onRequestPermissionsResult can reach this method, so a driver
        // that is already open is left alone.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // A new handler is built on each open because onPause quits and drops the previous
            // one.
            captureHandler = new CaptureHandler("UTF-8", cameraManager, this);
            viewfinderView.setCameraManager(cameraManager);
            restartPreview();
        } catch (Exception e) {
            PermissionAlertDialog alertDialog = new PermissionAlertDialog(this,
                    getString(R.string.open_camera_failed));
            alertDialog.show();
        }
    }

    private void handleScanResult() {
        // Without decoded fields the code is reported as expired and scanning resumes.
        if (qrParts == null) {
            serverRequest.showToast(getString(R.string.expire_qr_code));
            restartPreview();
            return;
        }

        // Field 1 holds the numeric type; a non-numeric value throws NumberFormatException here.
        int type = Integer.parseInt(qrParts[1]);

        // For type 1, field 4 is the payee account, and scanning one's own code is refused before
        // any request is sent.
        if (type == 1) {
            String account = qrParts[4];
            String myAccount = DataAccess.getAccNum();

            if (account.equals(myAccount)) {
                serverRequest.showToast("同账户之间不可转账");
                restartPreview();
                return;
            }
        }

        // The dialog opened here is closed by onChange or onSelect, or by restartPreview in the
        // default branch for an unknown type.
        serverRequest.showProgressDialog();

        // Maps the QR type to a request code: type 1 stays 1, types 2 and 3 share code 3, and
        // types 4 and 5 keep their own. A type-2 code therefore runs the card and device lookup of
        // shouldAccept(3) and then the startScanPay branch of onChange(3).
        switch (type) {
            case 1:
                serverRequest.startRequestThread(this, 1);
                break;
            case 2:
            case 3:
                serverRequest.startRequestThread(this, 3);
                break;
            case 4:
            case 5:
                serverRequest.startRequestThread(this, type);
                break;
            default:
                restartPreview();
                break;
        }
    }

    /**
     *  解析二维码
     * @param codeText 二维码原文
     * @return 是否解析成功
     */
    private boolean decodeQr(String codeText) {
        // The greedy pattern removes everything up to and including the last "?code=", so
        // "a/b?code=XYZ" becomes "XYZ". Text without that marker is kept whole.
        String code = codeText.replaceAll(".+\\?code=", "");
        // ClientID from the login result packs two values for decryptQr: the low 8 bits and the
        // next 16 bits. For example, 0x1234AB gives 0xAB (171) and 0x1234 (4660). A missing or
        // non-numeric ClientID throws here.
        int bits = Integer.parseInt(serverRequest.getResultField("AccountLogin",
                "ClientID"));
        String decrypt = Encrypt.decryptQr(this, code, bits & 0xFF, bits >> 8 & 0xFFFF);

        // On flavor 1 an undecryptable code is reported and scanning resumes. On flavor 2,
        // onScanResult then tries the plain text instead.
        if (decrypt == null) {
            if (getResources().getInteger(R.integer.flavor) == 1) {
                serverRequest.showToast(getString(R.string.expire_qr_code));
                restartPreview();
            }
            return false;
        }

        decrypt = decrypt.trim();
        AppHelper.ignore("二维码 = " + code + ", decrypt = " + decrypt);

        // At least five fields are required; shorter results are treated as expired codes.
        qrParts = decrypt.split(",");
        if (qrParts.length < 5) {
            serverRequest.showToast(getString(R.string.expire_qr_code));
            restartPreview();
            return false;
        } else {
            return true;
        }
    }

    private void startScanPay () {
        Intent payIntent = new Intent(Scan.this, ScanPay.class);

        // The fields travel under the "CategoryID" extra, which ScanPay.onCreate reads back.
        payIntent.putExtra("CategoryID", qrParts);
        // Registered before ScanPay starts, so a later CallbackObservable notification finishes
        // this scanner through update().
        CallbackObservable.getInstance().addObserver(this);

        startActivity(payIntent);
    }

    /**	重新启动预览
     *
     */
    public void restartPreview() {
        // Closes any progress dialog first, then, if the camera is running, posts restart_preview
        // to the capture handler with a 1000 ms delay.
        serverRequest.dismissProgressDialog();
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 1000L);
        }
    }

    @Override
    public void onSelect(int code) {
        // Shows the last server message and resumes scanning.
        serverRequest.dismissProgressDialog();
        restartPreview();
        serverRequest.showLastMessage();
    }

    @Override
    public void onChange(int code) {
        // Cases 1, 3, 4 and 5 register with CallbackObservable before leaving, so the next
        // screen's notification closes the scanner.
        serverRequest.dismissProgressDialog();

        switch (code) {
            case 1:
                Intent transferIntent = new Intent(Scan.this, ScanTransfer.class);
                // ScanTransfer receives the fields under the "Msg" extra.
                transferIntent.putExtra("Msg", qrParts);
                CallbackObservable.getInstance().addObserver(this);
                startActivity(transferIntent);
                break;
            case 3:
                startScanPay();
                break;
            case 4:
                CallbackObservable.getInstance().addObserver(this);
                serverRequest.openSuccessPage(getString(R.string.event_result),
                        getString(R.string.event_success));
                break;
            case 5:
                CallbackObservable.getInstance().addObserver(this);
                serverRequest.openSuccessPage(getString(R.string.open_door_result),
                        getString(R.string.open_request_sent));
                break;
            case 6:
                // Opens the account detail for the AccNum found by AccountInfoSweptCheck and
                // finishes at once, without waiting for a notification.
                Intent browserIntent = new Intent(this, AccountDetail.class);

                browserIntent.putExtra("address", "AccountInfoSweptCheck");
                browserIntent.putExtra("AccNum", serverRequest.getResultField(
                        "AccountInfoSweptCheck", "AccNum"));

                startActivity(browserIntent);

                finish();
                break;
        }
    }

    /**
     * Sends the server requests for a request code and returns whether the deciding one succeeded.
     * Results are read later through getResultField by onChange here and by ScanPay.onCreate.
     */
    @Override
    public boolean shouldAccept(int code) {
        String args;

        boolean result = false;

        switch (code) {
            case 1:
                // Fetches and stores the photo of the payee account in field 4. A failed photo
                // request does not matter, because result is overwritten by the
                // GetQRTransferWallet request that follows.
                args = qrParts[4];
                String myAccount = args;
                args = ServiceRequests.queryBalance(args);
                result = serverRequest.sendRequest("GetAccPhoto", args);
                if (result) {
                    String photo = serverRequest.getResultField("GetAccPhoto", "Photo");
                    DataAccess.saveUserPhoto(myAccount, photo);
                }
                String epid = serverRequest.getResultField("AccountLogin", "EPID");
                args = ServiceRequests.queryEpidStatus(DataAccess.getAccNum(),
                        epid);

                result = serverRequest.sendRequest("GetQRTransferWallet", args);
                break;
            case 3:
                // Loads the account's cards and uses the first card's CardAccNum, matching
                // ScanPay's starting card index 0.
                args = ServiceRequests.queryAccountStatus(DataAccess.getAccNum());
                result = serverRequest.sendRequest("GetAccCardInfo", args);
                if (result) {
                    ArrayList<HashMap<String, String>> items = new ArrayList<>();

                    serverRequest.fillRequestResult("GetAccCardInfo", items);

                    String cardAccNum = items.get(0).get("CardAccNum");
                    String userAccount = qrParts[4];
                    // A type-3 code with a non-zero field 4 is an order lookup (GetOrderByNum).
                    // With field 4 equal to "0" it binds fields 8 and 6 through GetDeviceInfo, and
                    // a type-2 code binds fields 6 and 4 the same way.
                    if (qrParts[1].equals("3")) {
                        if (!userAccount.equals("0")) {
                            args = ServiceRequests.queryOrder(DataAccess.getAccNum(), userAccount,
                                    cardAccNum);
                            result = serverRequest.sendRequest("GetOrderByNum", args);
                        } else {
                            String devNum = qrParts[6];
                            String orderInfo = qrParts[8];
                            String accNum = DataAccess.getAccNum();

                            args = ServiceRequests.bindBusinessDevice(accNum, orderInfo + "",
                                    devNum, cardAccNum);
                            result = serverRequest.sendRequest("GetDeviceInfo", args);
                        }
                    } else {
                        String devNum = qrParts[6];

                        args = ServiceRequests.bindBusinessDevice(DataAccess.getAccNum(), devNum, userAccount, cardAccNum);
                        result = serverRequest.sendRequest("GetDeviceInfo", args);
                    }
                }
                break;
            case 4:
            case 5:
                // Requests a QR code for the account's card, and only if that succeeds sends the
                // QR event built from it.
                String resource = DataAccess.getAccNum();
                String destAccNum = serverRequest.getCardAccNum();

                args = ServiceRequests.queryCardBalance(resource, destAccNum);
                result = serverRequest.sendRequest("GetQRCode", args);
                if (result) {
                    result = sendQrEvent();
                }
                break;
            case 6:
                // Checks the scanned ID number against the account's IDNo, then stores the matched
                // account's photo. Only the first request decides the result.
                String appId = "1";

                args = ServiceRequests.querySweepId(appId, accountIdNo, idNo);
                result = serverRequest.sendRequest("AccountInfoSweptCheck", args);
                if (result) {
                    String accNum = serverRequest.getResultField("AccountInfoSweptCheck",
                            "AccNum");
                    args = ServiceRequests.queryBalance(accNum);
                    if (serverRequest.sendRequest("GetAccPhoto", args)) {
                        String photo = serverRequest.getResultField("GetAccPhoto", "Photo");
                        DataAccess.saveUserPhoto(accNum, photo);
                    }
                }
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while the camera preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.scan);

        dataType = getIntent().getIntExtra("data", -1);
        serverRequest = new AppHelper(this);

        setTitleText(getString(R.string.scan));

        beepManager = new BeepManager(this);

        viewfinderView = findViewById(R.id.viewfinder_view);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();
        // The camera is opened later, once the surface exists and permission is granted.
        cameraManager = new CameraManager(getApplication());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        beepManager.close();
        if (viewfinderView != null) {
            viewfinderView.close();
        }
        // Removes every observer from the shared CallbackObservable, not only this activity.
        CallbackObservable.getInstance().deleteObservers();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The handler is quit and dropped so openCamera builds a new one on resume. The surface
        // callback is removed because onResume adds it again.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        cameraManager.closeDriver();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted first result opens the camera; a denial shows a toast and leaves the
        // preview closed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera(surfaceHolder);
        } else {
            serverRequest.showToast("相机权限被禁用，请先开启相机权限");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Added again on each resume because onPause removes it; surfaceCreated then starts the
        // permission check.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder from the callback replaces the stored one before the camera is opened on it.
        surfaceHolder = holder;
        requestCameraPermission();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void update(Observable o, Object arg) {
        // Called when a screen opened from here notifies CallbackObservable, and closes the
        // scanner.
        finish();
    }

    @Override
    public void onScanResult(Result rawResult) {
        beepManager.playBeepSoundAndVibrate();
        ParsedResult result = ResultParser.parseResult(rawResult);
        String text = result.getDisplayResult().trim();

        // With dataType 1 the trimmed text goes back to the caller as the "data" result extra.
        if (dataType == 1) {
            Intent data = new Intent();
            data.putExtra("data", text);
            setResult(RESULT_OK, data);
            finish();
        } else if (!decodeQr(text)) {
            if (getResources().getInteger(R.integer.flavor) == 2) {
                if (text.length() == 18) {
                    idNo = text;
                    accountIdNo = serverRequest.getResultField("GetAccInfo", "IDNo");
                    if (accountIdNo == null || accountIdNo.length() == 0) {
                        serverRequest.showToast("您尚未登记身份证号");
                        restartPreview();
                        return;
                    }
                    serverRequest.showProgressDialog();
                    serverRequest.startRequestThread(this, 6);
                } else {
                    Intent intent = new Intent(this, Browser.class);
                    intent.putExtra("IDNo", text);
                    startActivity(intent);
                }
            }
        } else {
            handleScanResult();
        }
    }
}
