/*
 * Runs the waiting screen of a card binding flow: after a short countdown it asks the server for
 * the bind result, then lets the user confirm, retry or leave through one shared dialog. onCreate
 * reads the signed-in user and the card serial from preferences and the intent, starts a looping
 * frame animation and posts the countdown runnable; when the count reaches zero, queryBindResult
 * sends the query. Its reply opens a confirm dialog that leads to bindCard, an already-bound
 * dialog, or a retry dialog that either sends a bind command through sendBindCommand or restarts
 * the countdown. Every reply is parsed on the main thread, and all of these paths share the
 * animation, the countdown and the handler.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.TipsDialog;

import com.alibaba.fastjson.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.drawable.AppConfig;
import app.drawable.ColorRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.util.AppUtils;
import app.data.response.BaseResponse;
import app.util.ScreenUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Relies on members inherited from BaseActivity: userInfo, prefs, context and tipsDialog, plus the
 * showToast and initTitleBar helpers.
 */
public class CardBindLoadingActivity extends BaseActivity {

    /**
     * Assigned in startLoadingAnimation during onCreate, before the first tick is posted, so the
     * reply handlers and onDestroy use it without a null check.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Card reader serial from the CARD_SN extra; the query, the bind and the bind command all send
     * it as cardReaderSn.
     */
    private String cardSn;
    /**
     * Value of the IS_REPLACE extra, 0 when the extra is absent; only sendBindCommand sends it.
     */
    private int isReplace = 0;
    /**
     * Ticks left before a query. The runnable decrements first, so from 3 the query fires on the
     * third run: the first run is posted with no delay (3→2), then 2→1 after one second and 1→0
     * after two seconds, when queryBindResult is called.
     */
    private int countdown = 3;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the runnable may touch the views.
     */
    private Handler handler = new Handler();

    // Counts down once per second, then queries the bind result
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // Only the exact value 0 sends a query and stops rescheduling, so every restart must
            // reset countdown to 3 first; if it were left at 0, the next run would make it -1 and
            // the runnable would repost itself every second without ever querying.
            if (countdown == 0) {
                queryBindResult();
            } else {
                handler.postDelayed(countdownRunnable, 1000);
                Log.e("super", countdown + "");
            }
        }
    };

    /**
     * Sets the title and starts the spinner; the cast needs the image view's drawable to be an
     * AnimationDrawable, or a ClassCastException ends onCreate.
     */
    private void startLoadingAnimation() {

        initTitleBar("绑定卡片");

        ImageView ivLoading = (ImageView) findViewById(ViewIds.card_binding_loading_iv);
        loadingAnimation = (AnimationDrawable) ivLoading.getDrawable();
        // Loops the frames until a reply handler or onDestroy calls stop.
        loadingAnimation.setOneShot(false);
        loadingAnimation.start();
    }


    /**
     * Sends one GET to cardAccount/query/bind/rst under AppUtils.baseUrl, with the account,
     * project, phone, card serial and login data as query parameters; the reply arrives on an
     * OkHttp background thread.
     */
    private void queryBindResult() {
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/query/bind/rst").newBuilder();
        builder.addQueryParameter("AccID", String.valueOf(userInfo.accId));
        builder.addQueryParameter("PrjID", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("TelPhone", userInfo.telPhone);
        builder.addQueryParameter("cardReaderSn", cardSn);
        // loginCode joins phone and login key with a comma, so phone p and key k give "p,k".
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();
        // A new client is built for each call with 12-second connect, read and write timeouts; a
        // timeout reaches onFailure as an IOException.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(12, TimeUnit.SECONDS);
        clientBuilder.readTimeout(12, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(12, TimeUnit.SECONDS);
        // Hostname checks go to the platform default HttpsURLConnection verifier.
        clientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        OkHttpClient client = clientBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the OkHttp thread, which consumes it; only the
                // string crosses to the main thread for parsing and dialogs.
                final String body = response.body().string();
                CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the user left shows no dialog.
                        if (isDestroyed()) return;
                        BaseResponse baseResponse = JSON.parseObject(body, BaseResponse.class);
                        // Codes are compared as strings: "0" opens the confirm dialog and "10" the
                        // already-bound dialog. Any other code, "12" included, goes to the retry
                        // dialog together with the code, so that dialog's OK button can choose the
                        // next step.
                        if (baseResponse.getCode().equals("0")) {
                            // All three branches stop the spinner before their dialog appears.
                            loadingAnimation.stop();
                            showConfirmBindDialog();
                        } else {
                            if (baseResponse.getCode().equals("10")) {
                                loadingAnimation.stop();
                                showAlreadyBoundDialog();
                            } else {
                                loadingAnimation.stop();
                                showRetryDialog(baseResponse.getCode(), baseResponse.getMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                // A network failure or timeout only shows the server-error toast; the animation
                // keeps running and no new query is scheduled.
                CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(StringResIds.server_error));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Does the bind after the user confirms: it sends the same parameters as the query plus accNum
     * from AppConfig, to cardAccount/bind.
     */
    private void bindCard() {
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/bind").newBuilder();
        builder.addQueryParameter("AccID", String.valueOf(userInfo.accId));
        builder.addQueryParameter("PrjID", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("accNum", AppConfig.accNum);
        builder.addQueryParameter("TelPhone", userInfo.telPhone);
        builder.addQueryParameter("cardReaderSn", cardSn);
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(12, TimeUnit.SECONDS);
        clientBuilder.readTimeout(12, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(12, TimeUnit.SECONDS);
        clientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        OkHttpClient client = clientBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse baseResponse = JSON.parseObject(body, BaseResponse.class);
                        // On code "0" the cached user gets cardStatus 1 and is saved through
                        // AppUtils before the success screen starts; finish then takes this screen
                        // off the back stack.
                        if (baseResponse.getCode().equals("0")) {
                            userInfo.cardStatus = 1;
                            AppUtils.saveUserInfo(context, userInfo);
                            showToast("绑定成功");

                            Intent sucIntent = new Intent(context, CardBindSucessActivity.class);
                            startActivity(sucIntent);

                            finish();
                        } else {
                            // Any other code keeps the user here with the server message as a
                            // toast; the confirm dialog is already closed and the spinner stays
                            // stopped.
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(StringResIds.server_error));
                    }
                });
            }
        });
    }

    /**
     * Reconfigures the single tipsDialog inherited from BaseActivity, as the other dialog methods
     * here do, so each call replaces the title, message and listeners of the previous dialog.
     * Cancel only dismisses and leaves the stopped spinner on screen; OK dismisses and calls
     * bindCard.
     */
    private void showConfirmBindDialog() {
        TipsDialog dialog = tipsDialog;
        dialog.setTitle(getString(StringResIds.tips));
        dialog.setMessage("确认是否绑定该卡片");
        dialog.setAnimType(AnimType.Fadein);
        dialog.setOutsideCancelable(false);
        dialog.setNegativeText(getString(StringResIds.cancel));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        dialog.setPositiveText(getString(StringResIds.sure));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                bindCard();
            }
        });
        dialog.show();
    }

    /**
     * Shown for code "10"; its one button closes the dialog and finishes the activity.
     */
    private void showAlreadyBoundDialog() {
        TipsDialog dialog = tipsDialog;
        dialog.setTitle(getString(StringResIds.tips));
        dialog.setMessage("该卡片已被绑定，请更换卡片绑定");
        dialog.setAnimType(AnimType.Fadein);
        dialog.setOutsideCancelable(false);
        dialog.setPositiveText(getString(StringResIds.sure));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Asks the server to send the bind command for the card, passing isReplace; it is reached only
     * from the retry dialog after the query returned code "12".
     */
    private void sendBindCommand() {
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/send/bind/cmd").newBuilder();
        builder.addQueryParameter("AccID", String.valueOf(userInfo.accId));
        builder.addQueryParameter("PrjID", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("TelPhone", userInfo.telPhone);
        builder.addQueryParameter("cardReaderSn", cardSn);
        builder.addQueryParameter("isReplace", String.valueOf(isReplace));
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(12, TimeUnit.SECONDS);
        clientBuilder.readTimeout(12, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(12, TimeUnit.SECONDS);
        clientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        OkHttpClient client = clientBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returning here also stops a destroyed screen from posting the countdown
                        // again, which onDestroy could no longer remove.
                        if (isDestroyed()) return;
                        BaseResponse baseResponse = JSON.parseObject(body, BaseResponse.class);
                        if (baseResponse.getCode().equals("0")) {
                            // Code "0" restarts the spinner and a fresh three-tick countdown, so
                            // the result is queried again about two seconds later.
                            loadingAnimation.start();
                            countdown = 3;
                            handler.post(countdownRunnable);
                        } else {
                            // Any other code opens the error dialog, whose button closes the
                            // screen.
                            showErrorDialog(baseResponse.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                CardBindLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(getString(StringResIds.server_error));
                    }
                });
            }
        });
    }

    /**
     * Must run before any request: it fills userInfo from the adminInfo preferences and reads the
     * card serial and replace flag from the intent.
     */
    private void loadIntentData() {
        prefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        cardSn = getIntent().getStringExtra("CARD_SN");
        isReplace = getIntent().getIntExtra("IS_REPLACE", 0);
    }

    /**
     * code is the query's reply code, final so the listener can read it. Cancel dismisses and
     * finishes. OK sends the bind command when code is "12"; for any other code it restarts the
     * spinner and countdown, so code "5", for example, leads to queryBindResult again after about
     * two seconds.
     */
    private void showRetryDialog(final String code, String message) {
        TipsDialog dialog = tipsDialog;
        dialog.setTitle(getString(StringResIds.please_retry));
        dialog.setMessage(message);
        dialog.setAnimType(AnimType.Fadein);
        dialog.setOutsideCancelable(false);
        dialog.setNegativeText(getString(StringResIds.cancel));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                finish();
            }
        });
        dialog.setPositiveText(getString(StringResIds.sure));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                if (code.equals("12")) {
                    sendBindCommand();
                } else {
                    loadingAnimation.start();
                    countdown = 3;
                    handler.post(countdownRunnable);
                }
            }
        });
        dialog.show();
    }

    /**
     * Its only button dismisses and finishes, so a failed bind command always ends the screen.
     */
    protected void showErrorDialog(String message) {
        TipsDialog dialog = tipsDialog;
        dialog.setTitle(getString(StringResIds.tips));
        dialog.setMessage(message);
        dialog.setAnimType(AnimType.Fadein);
        dialog.setOutsideCancelable(false);
        dialog.setPositiveText(getString(StringResIds.sure));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The order matters: loadIntentData supplies userInfo and cardSn, and startLoadingAnimation
     * assigns loadingAnimation, before the first countdown tick is posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_card_bind_loading);
        ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);

        loadIntentData();
        startLoadingAnimation();
        handler.post(countdownRunnable);
    }

    @Override
    protected void onDestroy() {
        // Checked so that stop is called only when no reply handler has already stopped the
        // animation.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        // Drops pending ticks so no new query starts after destroy. Requests already enqueued are
        // not cancelled here; their replies find the screen destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
