/*
 * Helper for pages hosted in a plain Activity. Its many alias names forward to a small set of
 * inherited Utility operations: the blocking sendRequest, thread-started requests via startThread,
 * reads of saved replies, progress dialogs, toasts and result pages. It also owns the
 * payment-password dialog, hides the soft keyboard and wires the title bar. The title-bar and
 * keyboard methods cast the stored Context to Activity, so those methods need an Activity.
 */
package com.lanmenix.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ccb.ccbnetpay.util.IPUtil;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnTitleButtonClickedListener;
import com.lanmenix.popwindow.InputPasswordDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.CircleImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 最早版本页面的请求与提示助手：Utility（AppHelper）的又一组名字，页面为普通Activity。
 * 同步请求在调用者的工作线程执行；异步的startXXX在工作线程执行onCommunication，结果回到onSucceed/onFailed。
 */
public class ServerRequest extends Utility {
    /**
     * Kept for building dialogs and for the Activity casts below; a non-Activity context makes
     * those casts throw ClassCastException.
     */
    private final Context context;
    /**
     * Holds the most recently created password dialog so that dismissAuthDialog can close it; it
     * stays null until showInputDialog first runs.
     */
    private InputPasswordDialog passwordDialog;

    public ServerRequest(Context context) {
        super(context);
        this.context = context;
    }

    /* ---------- 同步请求 ---------- */

    public boolean post(String requestName, String params) {
        // post, postRequest and execute are identical: each returns the boolean from the inherited
        // sendRequest for this name and parameter string.
        return sendRequest(requestName, params);
    }

    public boolean postRequest(String requestName, String params) {
        return sendRequest(requestName, params);
    }

    public boolean execute(String requestName, String params) {
        return sendRequest(requestName, params);
    }

    /** 校验账户密码（CheckPassword） */
    public boolean checkPassword(String password) {
        // The && short-circuits, so CheckPassword is sent only when GetRandomNumber succeeded. Its
        // arguments, including getRandomNumber(), are evaluated only after the first request has
        // returned.
        return sendRequest("GetRandomNumber", ServiceRequests.queryRandomNumber())
                && sendRequest("CheckPassword", ServiceRequests.verifyPassword(getAccNum(), password, getRandomNumber()));
    }

    /* ---------- 异步请求 ---------- */

    public void startRequest(OnCommunicationListener listener) {
        // Every async variant below calls startThread the same way; the one-argument forms pass
        // code 0.
        startThread(listener, 0);
    }

    public void startRequest(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void sendRequest(OnCommunicationListener listener) {
        startThread(listener, 0);
    }

    public void sendRequest(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void startTask(OnCommunicationListener listener) {
        startThread(listener, 0);
    }

    public void startTask(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    /**
     * Despite the names, the silent and background variants behave exactly like
     * startRequest(listener, code): none of them shows or hides a dialog.
     */
    public void startSilentRequest(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void startSilentTask(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void startBackgroundRequest(OnCommunicationListener listener) {
        startThread(listener, 0);
    }

    public void startBackgroundRequestWithCode(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void startRequestWithCode(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void runRequest(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void runTask(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void startStep(OnCommunicationListener listener, int code) {
        startThread(listener, code);
    }

    public void loadList(OnCommunicationListener listener) {
        startThread(listener, 0);
    }

    public void loadData(OnCommunicationListener listener) {
        startThread(listener, 0);
    }

    /** 先显示进度框再请求 */
    public void startLoadingRequest(OnCommunicationListener listener) {
        startLoadingRequest(listener, 0);
    }

    public void startLoadingRequest(OnCommunicationListener listener, int code) {
        // The progress dialog is shown before the thread starts, on the caller's thread; nothing
        // in this method dismisses it.
        showProgressDialog();
        startThread(listener, code);
    }

    public void runTaskWithProgress(OnCommunicationListener listener, int code) {
        // Same as startLoadingRequest(listener, code).
        startLoadingRequest(listener, code);
    }

    /* ---------- 最近的应答 ---------- */

    public String getField(String requestName, String field) {
        // getField, getValue, getResponseValue and getResponseField all read one field of the
        // saved reply for requestName through getResultField; no request is sent.
        return getResultField(requestName, field);
    }

    public String getValue(String requestName, String field) {
        return getResultField(requestName, field);
    }

    public String getResponseValue(String requestName, String field) {
        return getResultField(requestName, field);
    }

    public String getResponseField(String requestName, String field) {
        return getResultField(requestName, field);
    }

    /** 整个应答（XML） */
    public String getResponse(String requestName) {
        // Returns the whole stored reply text that DataAccess keeps under this request name.
        return DataAccess.getRequestResult(requestName);
    }

    public void putResult(String requestName, String result) {
        // Overwrites the stored reply for requestName, so later field and list reads of that name
        // see this text.
        DataAccess.saveRequestResult(requestName, result);
    }

    public void fillList(String requestName, ArrayList<HashMap<String, String>> list) {
        // fillList, getList, getResultList, getResponseList and getGroupRows all forward to
        // fillRequestResult with the caller's list.
        fillRequestResult(requestName, list);
    }

    public void getList(String requestName, ArrayList<HashMap<String, String>> list) {
        fillRequestResult(requestName, list);
    }

    public void getResultList(String requestName, ArrayList<HashMap<String, String>> list) {
        fillRequestResult(requestName, list);
    }

    public void getResponseList(String requestName, ArrayList<HashMap<String, String>> list) {
        fillRequestResult(requestName, list);
    }

    public void getGroupRows(String requestName, ArrayList<HashMap<String, String>> list) {
        fillRequestResult(requestName, list);
    }

    public void getGroupItems(String requestName, ArrayList<ArrayList<HashMap<String, String>>> lists) {
        // Takes a list of lists and forwards to fillTableRows, unlike the single-list readers
        // above.
        fillTableRows(requestName, lists);
    }

    public String getErrorMessage() {
        // Both error getters return getLastMessage().
        return getLastMessage();
    }

    public String getLastError() {
        return getLastMessage();
    }

    public String getMoneyUnit() {
        // Reads Unit from the saved AccountLogin reply instead of sending a request.
        return getResultField("AccountLogin", "Unit");
    }

    /* ---------- 账户与设备 ---------- */

    public String getAccNum() {
        // getAccNum, getAccount and getUserCode all return the same DataAccess account number.
        return DataAccess.getAccNum();
    }

    public String getAccount() {
        return DataAccess.getAccNum();
    }

    public String getUserCode() {
        return DataAccess.getAccNum();
    }

    public String getRandom() {
        return getRandomNumber();
    }

    public String getDeviceId() {
        // getDeviceId and getTerminalId both return getAndroidId().
        return getAndroidId();
    }

    public String getTerminalId() {
        return getAndroidId();
    }

    public String getClientIp() {
        return IPUtil.getIPAddress();
    }

    public String getResult() {
        // Despite its name, returns the random number, the same value as getRandom.
        return getRandomNumber();
    }

    public String getPhoneModel() {
        // The phone model is whatever getAppType returns.
        return getAppType();
    }

    public String getSystemVersion() {
        return getOsVersion();
    }

    public String getSavedUserName() {
        // The saved user name is the login number stored by DataAccess; saveUserName replaces it.
        return DataAccess.getLoginNum();
    }

    public void saveUserName(String name) {
        DataAccess.saveLoginNum(name);
    }

    public void loadPhoto(CircleImage image) {
        // The photo is stored per account and handed to BitmapUtil as a Base64 string.
        BitmapUtil.loadBase64Image(image, DataAccess.getUserPhoto(getAccNum()));
    }

    /* ---------- 进度与提示 ---------- */

    public void showProgress() {
        // showProgress and showLoading both call showProgressDialog; the six hide, dismiss and
        // close names below all call dismissProgressDialog.
        showProgressDialog();
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void dismissDialog() {
        dismissProgressDialog();
    }

    public void closeDialog() {
        dismissProgressDialog();
    }

    public void closeLoading() {
        dismissProgressDialog();
    }

    public void showMessage(String msg) {
        // The one-argument showMessage shows a toast, while the two-argument overload opens the
        // success page.
        showToast(msg);
    }

    public void showError() {
        // showError and showErrorMessage both call showLastMessage.
        showLastMessage();
    }

    public void showErrorMessage() {
        showLastMessage();
    }

    /** 结果页 */
    public void showMessage(String title, String msg) {
        // showMessage(title, msg) and the four result-dialog names all open the same success page.
        openSuccessPage(title, msg);
    }

    public void showResult(String title, String msg) {
        openSuccessPage(title, msg);
    }

    public void showResultDialog(String title, String msg) {
        openSuccessPage(title, msg);
    }

    public void showResultMessage(String title, String msg) {
        openSuccessPage(title, msg);
    }

    public void showMessageDialog(String title, String msg) {
        openSuccessPage(title, msg);
    }

    /* ---------- 支付密码 ---------- */

    public void showPasswordDialog(final OnPasswordCompleteListener listener) {
        // A null title selects the untitled dialog constructor in showInputDialog.
        showInputDialog(null, listener);
    }

    public void showInputDialog(String title, final OnPasswordCompleteListener listener) {
        // Any visible earlier dialog is closed first, before the field is replaced, so the old
        // instance can still be reached.
        dismissAuthDialog();
        // The listener's onPasswordComplete is passed as a method reference, so the dialog calls
        // back into the caller's listener directly.
        passwordDialog = title == null ? new InputPasswordDialog(context, listener::onPasswordComplete)
                : new InputPasswordDialog(context, title, listener::onPasswordComplete);
    }

    public void showAuthDialog(OnPasswordCompleteListener listener) {
        // showAuthDialog, showPasswordCheck, requestAuthorization and startAuth all open the
        // untitled password dialog.
        showPasswordDialog(listener);
    }

    public void showPasswordCheck(OnPasswordCompleteListener listener) {
        showPasswordDialog(listener);
    }

    public void requestAuthorization(OnPasswordCompleteListener listener) {
        showPasswordDialog(listener);
    }

    public void startAuth(OnPasswordCompleteListener listener) {
        showPasswordDialog(listener);
    }

    public void prepareAuthDialog() {
        // prepareAuthDialog and resetAuth only close the current dialog; they create nothing.
        dismissAuthDialog();
    }

    public void resetAuth() {
        dismissAuthDialog();
    }

    public void dismissAuthDialog() {
        // The isShowing check limits dismiss to a visible dialog. The field is not cleared, so
        // later calls still see the same object.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    public void dismissAuthWindow() {
        dismissAuthDialog();
    }

    public void dismissAuthorization() {
        dismissAuthDialog();
    }

    public void closePasswordCheck() {
        dismissAuthDialog();
    }

    public void hideKeyboard() {
        // getCurrentFocus returns null when no view has focus, and then nothing is hidden.
        View view = ((Activity) context).getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void closeKeyboard() {
        hideKeyboard();
    }

    /* ---------- 标题栏（title_bar） ---------- */

    public void setTitle(String title) {
        // title_text and title_back must exist in the Activity's layout; findViewById returns null
        // otherwise and the following calls throw NullPointerException.
        final Activity activity = (Activity) context;
        ((TextView) activity.findViewById(R.id.title_text)).setText(title);
        activity.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the hosting Activity.
                activity.finish();
            }
        });
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void initTitle(String title) {
        setTitle(title);
    }

    /** 标题栏右侧的图标按钮 */
    public void setRightButton(int iconId, final OnTitleButtonClickedListener listener) {
        Activity activity = (Activity) context;
        // A new button is created on every call, so calling this twice adds two buttons.
        ImageButton button = new ImageButton(activity);
        button.setImageResource(iconId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTitleButtonClicked();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(activity, 48), dpToPx(activity, 48));
        // The button is pinned to the right edge of title_text's parent, which must be a
        // RelativeLayout for the cast on the next line to succeed.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout) activity.findViewById(R.id.title_text).getParent()).addView(button, params);
    }

    public static int dip2px(Context context, float dp) {
        // A static alias of the inherited dpToPx.
        return dpToPx(context, dp);
    }
}
