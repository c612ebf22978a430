/*
 * Each screen creates this helper with its own Context. Requests run through RequestSender; for
 * the three picture requests, fields of the stored response are then copied into DataAccess's
 * picture storage. Background work runs on plain threads and posts results to a main-thread
 * Handler. getResultField, fillRequestResult and fillTableRows read the last response DataAccess
 * holds for a request name. The remaining methods cover device checks, dialogs, toasts, result
 * pages and small static utilities, and the first instance records the application context that
 * getStringRes depends on.
 */
package com.lanmenix.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.scp50.FailedActivity;
import com.lanmenix.scp50.SuccessActivity;
import com.lanmenix.scp50.Web;
import com.lanmenix.smartandroid_standard.R;

import app.pay.SelectionListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面的请求与提示助手：在工作线程发送请求，结果回到UI线程；读取最近保存的应答；进度框、提示、结果页。
 */
public class AppHelper {
    private static final String TAG = "scp50";
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private final Context context;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public AppHelper(Context context) {
        this.context = context;
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /* ---------- 请求 ---------- */

    /** 发送请求，应答Code为1时返回true */
    public boolean sendRequest(String requestName, String params) {
        boolean result = new RequestSender(context, requestName).sendRequest(params);
        if (result) {
            // Runs only after success, since savePictures reads fields of the response stored
            // under this request name through getResultField.
            savePictures(requestName, params);
        }
        return result;
    }

    /** 图片类应答存入本地库，键取自请求参数 */
    private void savePictures(String requestName, String params) {
        // Requests other than the three picture requests need no extra storage.
        switch (requestName) {
            case "GetCardPic":
                // The picture and its version are keyed by the request's EPID parameter, so params
                // "EPID=1001&..." store them under "1001".
                DataAccess.saveCardPic(paramValue(params, "EPID"), getResultField(requestName, "Pic"),
                        getResultField(requestName, "PicVersion"));
                break;
            case "GetBusinessPhoto":
                DataAccess.saveBusinessPhoto(paramValue(params, "BusinessNum"),
                        getResultField(requestName, "Photo"), getResultField(requestName, "PhotoVersion"));
                break;
            case "getNewsPic":
                // getNewsPic answers with rows, so all rows are collected and saved under the
                // request's NewsNum parameter.
                ArrayList<HashMap<String, String>> pics = new ArrayList<>();
                fillRequestResult(requestName, pics);
                DataAccess.saveAdvicePics(paramValue(params, "NewsNum"), pics);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first pair that starts with the key plus "=", so "EPID" does not match "EPIDX=5".
     * The value is URL-decoded, and null is returned when the key is absent. params must not be
     * null.
     */
    private static String paramValue(String params, String key) {
        for (String pair : params.split("&")) {
            if (pair.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void startRequest(SelectionListener listener) {
        // Code 0 is passed to shouldAccept and then to whichever callback runs.
        startRequestThread(listener, 0);
    }

    /** 工作线程执行listener.shouldAccept(code)，成功时在UI线程调onChange(code)，失败时调onSelect(code) */
    public void startRequestThread(final SelectionListener listener, final int code) {
        // A new thread is started for each call; shouldAccept runs off the UI thread, so it must
        // not touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = listener.shouldAccept(code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            listener.onChange(code);
                        } else {
                            listener.onSelect(code);
                        }
                    }
                });
            }
        }).start();
    }

    /** 取H5功能页地址（JumpMod为bill、finance等）并在Web页打开 */
    public void openH5InThread(final String epId, final String jumpMod) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PersonID comes from the stored GetAccInfo response, which refreshAccountSettings
                // fetches, and Epid from DataAccess's default institution; the values are
                // concatenated as they are.
                String address = DataAccess.getServerAddress() + "/h5/h5FunctionList?JumpMod=" + jumpMod
                        + "&AccNum=" + DataAccess.getAccNum()
                        + "&PerCode=" + getResultField("GetAccInfo", "PersonID")
                        + "&Epid=" + DataAccess.getDefaultEpID()
                        + "&CardEpId=" + epId;
                final String result = RequestSender.httpGet(address);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null reply becomes an empty string so that JSONObject throws. A
                            // missing code, data or msg also throws, and every such case ends in
                            // the cannot-connect toast.
                            JSONObject json = new JSONObject(result == null ? "" : result);
                            if (json.getInt("code") == 1) {
                                Intent intent = new Intent(context, Web.class);
                                intent.putExtra("Url", json.getString("data"));
                                context.startActivity(intent);
                            } else {
                                showToast(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            showToast(getStringRes(R.string.can_not_connect_to_server));
                        }
                    }
                });
            }
        }).start();
    }

    /** 刷新账户信息（GetAccInfo） */
    public boolean refreshAccountSettings() {
        return sendRequest("GetAccInfo", ServiceRequests.queryAccountInfo(DataAccess.getAccNum()));
    }

    /* ---------- 最近的应答 ---------- */

    public String getResultField(String requestName, String field) {
        return ResponseParser.readField(DataAccess.getRequestResult(requestName), field);
    }

    public void fillRequestResult(String requestName, ArrayList<HashMap<String, String>> list) {
        ResponseParser.readRows(DataAccess.getRequestResult(requestName), list);
    }

    public void fillTableRows(String requestName, ArrayList<ArrayList<HashMap<String, String>>> lists) {
        ResponseParser.readTables(DataAccess.getRequestResult(requestName), lists);
    }

    public String getLastMessage() {
        return ResponseParser.getMessage();
    }

    public void showLastMessage() {
        showToast(getLastMessage());
    }

    public String getRandomNumber() {
        return getResultField("GetRandomNumber", "Random");
    }

    public String getCardAccNum() {
        return getResultField("AccountLogin", "CardAccNum");
    }

    /* ---------- 状态与设备 ---------- */

    /** 放弃等待结果页返回的页面 */
    public void clearState() {
        // Removes every observer from the shared CallbackObservable, so no waiting screen is
        // notified afterwards.
        CallbackObservable.getInstance().deleteObservers();
    }

    /** 通知所有页面退出 */
    public void sendExitBroadcast() {
        // Passing a permission limits delivery to receivers that hold
        // com.lanmenix.scp5x.permission.
        context.sendBroadcast(new Intent("easytongExit"), "com.lanmenix.scp5x.permission");
    }

    /** 指纹可用性：1可用，0未录入指纹，-1不支持 */
    public int getDeviceStatus() {
        // From Android 9 the method reports 1 without asking the system; below Android 6 the
        // fingerprint API does not exist, hence -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 1;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            return -1;
        }
        return manager.hasEnrolledFingerprints() ? 1 : 0;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 设备型号 */
    public String getAppType() {
        return Build.MODEL;
    }

    /** 网络类型：0无网络，1 WiFi，2移动网络 */
    public String getNetworkTypeCode() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline ("0"); every
        // connected type other than WiFi reports "2".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "0";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is switched on.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /* ---------- 提示 ---------- */

    public void showProgressDialog() {
        // One dialog per helper is created on first use, indeterminate and cancelable by the user,
        // and later calls reshow it instead of stacking new dialogs.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.waiting), true, true);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void openSuccessPage(String title, String msg) {
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Msg", msg);
        context.startActivity(intent);
    }

    public void showSuccessPage(String title, String msg) {
        openSuccessPage(title, msg);
    }

    public void openFailedPage(String title, String msg) {
        Intent intent = new Intent(context, FailedActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Msg", msg);
        context.startActivity(intent);
    }

    /* ---------- 静态工具 ---------- */

    public static String getStringRes(int id) {
        return appContext.getString(id);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Same rounding with scaledDensity, which also includes the user's font scale.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static void ignore(String msg) {
        // ignore logs at debug level and log at info level, both under the tag "scp50".
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static String buildJsonParams(String[] keys, String[] values) {
        JSONObject json = new JSONObject();
        try {
            // Keys and values pair by index. values must be at least as long as keys, and extra
            // values are left out. A JSONException stops the loop, and the pairs added so far are
            // returned.
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
