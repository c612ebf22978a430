/*
 * Keeps an older set of helper method names on top of AppHelper. Nearly every method forwards
 * straight to an inherited AppHelper method, instance or static, with no work of its own. Two
 * methods differ: startThread wraps an OnCommunicationListener in the SelectionListener that
 * startRequestThread takes, and setTitleParams reaches back into the stored context.
 */
package com.lanmenix.util;

import android.content.Context;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.scp50.BaseActivity;

import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 旧版页面的请求与提示助手：AppHelper的旧名字，回调为OnCommunicationListener。
 */
public class Utility extends AppHelper {
    /**
     * Kept only for setTitleParams; the same context is also handed to AppHelper in the
     * constructor.
     */
    private final Context context;

    public Utility(Context context) {
        super(context);
        this.context = context;
    }

    public boolean request(String requestName, String params) {
        return sendRequest(requestName, params);
    }

    public void startThread(OnCommunicationListener listener) {
        // Without a code argument, 0 is passed through to startRequestThread.
        startThread(listener, 0);
    }

    /** 工作线程执行onCommunication(code)，结果在UI线程回到onSucceed/onFailed */
    public void startThread(final OnCommunicationListener listener, int code) {
        // Maps the three SelectionListener callbacks onto the listener: shouldAccept runs
        // onCommunication and returns its answer, onChange reports onSucceed and onSelect reports
        // onFailed, each with the code it receives.
        startRequestThread(new SelectionListener() {
            @Override
            public boolean shouldAccept(int which) {
                return listener.onCommunication(which);
            }

            @Override
            public void onChange(int which) {
                listener.onSucceed(which);
            }

            @Override
            public void onSelect(int which) {
                listener.onFailed(which);
            }
        }, code);
    }

    public String getBasicField(String requestName, String field) {
        return getResultField(requestName, field);
    }

    public void getMultiterm(String requestName, ArrayList<HashMap<String, String>> list) {
        fillRequestResult(requestName, list);
    }

    /**
     * Identical to getMultiterm; both fill the given list through fillRequestResult.
     */
    public void getRows(String requestName, ArrayList<HashMap<String, String>> list) {
        fillRequestResult(requestName, list);
    }

    public void getRowTables(String requestName, ArrayList<ArrayList<HashMap<String, String>>> lists) {
        fillTableRows(requestName, lists);
    }

    public String getMsg() {
        return getLastMessage();
    }

    public void showErrorMsg() {
        showLastMessage();
    }

    public void optSuccess(String title, String msg) {
        openSuccessPage(title, msg);
    }

    public String getDeviceID() {
        return getAndroidId();
    }

    /**
     * The cast throws ClassCastException when the context given to the constructor is not a
     * BaseActivity.
     */
    public void setTitleParams(String title) {
        ((BaseActivity) context).setTitleText(title);
    }

    /** GetH5Url 的 Params：账号的 JSON */
    public static String getUrlParams() {
        // Builds a JSON object with the single key AccNum, whose value is the account number from
        // DataAccess.
        return buildJsonParams(new String[]{"AccNum"}, new String[]{DataAccess.getAccNum()});
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static String getResString(int id) {
        return getStringRes(id);
    }

    public static void printLog(String msg) {
        log(msg);
    }
}
