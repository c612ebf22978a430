/*
 * Supplies the shared plumbing that screens in this package extend, BathChoseActivity among them.
 * On creation it tints the status bar, creates the tips dialog, registers a connectivity receiver
 * that pops a no-network notice, and builds an OkHttpClient with 12-second timeouts. Subclasses
 * then use three separate dialog helpers (the tips dialog, a LoadingHelper spinner and a
 * LoadingDialog), the title-bar wiring, a fire-and-forget form POST and a Bluetooth-settings
 * shortcut. onCreate must run before any of these, since it sets context, tipsDialog and
 * httpClient.
 */
package com.sollator.zqxy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.LoadingDialog;
import com.sollator.zqxy.widget.ProgressSpinnerDialog;
import com.sollator.zqxy.widget.TipsDialog;

import app.drawable.AppConfig;
import app.drawable.ColorRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.model.UserInfo;
import app.util.AppUtils;
import app.util.LoadingHelper;
import app.util.ScreenUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class BaseActivity extends Activity {

    /**
     * Set to the activity itself in onCreate and used by showToast.
     */
    protected Context context;
    /**
     * Non-null only between showLoadingWithMessage and dismissLoading, which clears it so the next
     * call builds a dialog with the new message.
     */
    private LoadingDialog loadingDialog;
    /**
     * One dialog shared by the no-network and Bluetooth notices; each of them reconfigures its
     * title, text and buttons before showing it.
     */
    protected TipsDialog tipsDialog;
    /**
     * Spinner created lazily by showProgress and reused afterwards.
     */
    protected ProgressSpinnerDialog progressDialog;
    protected ProgressSpinnerDialog alertDialog;

    /**
     * Logged-in user; reportOrder reads phone and loginToken from it, so a subclass must load it
     * before calling.
     */
    protected UserInfo userInfo;
    protected SharedPreferences prefs;
    /**
     * Built in onCreate; reportOrder is the only method in this class that sends through it.
     */
    protected OkHttpClient httpClient;

    protected TextView logoutButton;
    protected LinearLayout backButton;

    /**
     * Runs on each connectivity change; a missing or unavailable active network shows the
     * no-network notice, while a restored network does nothing.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isAvailable())
                showNoNetworkDialog();
        }
    };

    /**
     * Closes a notice already on screen, then reconfigures the shared dialog with one acknowledge
     * button that closes it; touching outside does not cancel it.
     */
    private void showNoNetworkDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage(getString(StringResIds.no_network));
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setOutsideCancelable(false);
        tipsDialog.setPositiveText(getString(StringResIds.i_known));
        tipsDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }

    /**
     * Creates the spinner on first use via LoadingHelper; later calls only re-show it when hidden,
     * so repeated calls never stack dialogs.
     */
    protected void showProgress() {
        if (progressDialog == null)
            progressDialog = LoadingHelper.getInstance().showLoading(this, "加载");
        else if (progressDialog.isShowing() == false)
            progressDialog.show();
    }

    /**
     * Does nothing when the spinner was never created or is already hidden.
     */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Delegates to showProgress, so a subclass override of showProgress, such as
     * BathChoseActivity's, also decides what this does.
     */
    protected void onProgress() {
        showProgress();
    }

    /** Also called from network threads, so the dialog is closed on the UI thread. */
    protected void stopProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * The sticky events the module posts ("monney_is_change" after a balance refresh, "bind_card_success"
     * after a card is bound, "re_finish" after a recharge): a screen that registered reloads the stored user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserEvent(String event) {
        // Ignores the event text: any String event reloads userInfo from the adminInfo
        // preferences. Delivery needs a subclass to register with EventBus, and sticky means the
        // last sticky String posted is handed over at registration.
        userInfo = AppUtils.getUserInfo(getSharedPreferences("adminInfo", MODE_PRIVATE));
    }

    /** Posts an order's outcome (e.g. AccID and OrderNo) with the user's login to the service; the answer is not needed. */
    protected void reportOrder(String path, Map<String, String> params) {
        // Null parameter values are sent as empty strings, so a map entry OrderNo=null is posted
        // as OrderNo with an empty value.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        // The login code joins phone and token with a comma; phoneSystem, version and secretToken
        // match the query parameters BathChoseActivity sends.
        form.add("loginCode", userInfo.phone + "," + userInfo.loginToken);
        form.add("phoneSystem", "Android");
        form.add("version", AppConfig.versionName);
        form.add("secretToken", AppConfig.secretKey);
        // Sent asynchronously on httpClient, so onCreate must have run; failures are dropped and
        // the response is only closed to release its connection.
        httpClient.newCall(new Request.Builder().url(AppUtils.baseUrl + path).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    protected void showLoading(Context context) {
        showLoadingWithMessage(context, getString(StringResIds.loading));
    }

    /**
     * The message applies only when the dialog is created; if one is showing the call returns, and
     * a dialog closed other than through dismissLoading is re-shown with its original message.
     */
    protected void showLoadingWithMessage(Context context, String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(context);
            loadingDialog.setMessage(message);
            loadingDialog.setCanceledOnTouchOutside(false);
        } else if (loadingDialog.isShowing())
            return;
        loadingDialog.show();
    }

    /**
     * Nulls the field after dismissing so the next show builds a fresh dialog; a dialog that is
     * not showing stays referenced.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);

        context = this;
        // tipsDialog must exist before the receiver is registered, because onReceive uses it to
        // show the no-network notice.
        tipsDialog = TipsDialog.create(this);

        //监听网络变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered per activity instance and unregistered in onDestroy.
        registerReceiver(networkReceiver, filter);

        // The value returned by getVersionName is stored in versionName, which is sent as the
        // "version" query parameter in requests.
        AppConfig.versionName = AppConfig.getVersionName(context);
        // Calls through httpClient get 12-second connect, read and write timeouts, and the
        // hostname verifier passes each check to the platform default verifier.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(s, sslSession);
            }
        });
        httpClient = httpClientBuilder.build();
    }

    @Override
    protected void onDestroy() {
        // An exception here, such as unregisterReceiver rejecting a receiver that is not
        // registered, is swallowed so super.onDestroy still runs.
        try {
            if (tipsDialog != null && tipsDialog.isShowing())
                tipsDialog.dismiss();
            unregisterReceiver(networkReceiver);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * Must follow setContentView, since it looks up the title-bar views; the back control finishes
     * the activity, and logoutButton is only looked up, leaving its handling to subclasses.
     */
    protected void initTitleBar(String title) {
        backButton = (LinearLayout) findViewById(ViewIds.top_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(ViewIds.menu_title)).setText(title);
        logoutButton = (TextView) findViewById(ViewIds.logout_btn);
    }

    protected void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reconfigures the shared tipsDialog, replacing the text and listeners it held: the negative
     * button opens Bluetooth settings and then closes the notice, the positive one just closes it.
     */
    protected void showBluetoothDialog() {
        tipsDialog.setTitle(getString(StringResIds.tips));
        tipsDialog.setMessage(getString(StringResIds.tips_bluetooth_disconnect));
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setOutsideCancelable(false);
        tipsDialog.setNegativeText(getString(StringResIds.settings));
        tipsDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBluetoothSettings();
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setPositiveText(getString(StringResIds.ok));
        tipsDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts settings in its own task; when no activity handles the action
     * the ActivityNotFoundException is only logged, as is any other failure.
     */
    protected void openBluetoothSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
