/*
 * Shows the card bound to the signed-in account and lets the user unbind it or scan a replacement.
 * onCreate loads the stored user record into the inherited userInfo field before initViews,
 * because both requests build their query from its accId, prjId, telPhone and loginKey. On open,
 * requestCardInfo fetches the card description into the title view. The unbind button goes through
 * a confirmation dialog to unbindCard, which on a "0" reply clears cardStatus, saves the record
 * and closes the screen. The change button opens CardScanActivity with IS_REPLACE set to 1.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.DrawableTextView;
import com.sollator.zqxy.widget.TipsDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import app.drawable.ColorRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.drawable.AppConfig;
import app.util.AppUtils;
import app.data.response.BaseResponse;
import app.data.response.MachineInfo;
import app.util.ScreenUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：绑定卡成功
 */
public class CardBindSucessActivity extends BaseActivity implements View.OnClickListener {

    private DrawableTextView unbindTextView; //解绑
    private DrawableTextView changeTextView; //更换

    /**
     * Starts the scanner with IS_REPLACE = 1, which CardScanActivity forwards unchanged to the
     * bind screen. This activity is not finished, so it stays below the scanner in the back stack.
     */
    private void startCardScanActivity() {
        Intent intent = new Intent(this, CardScanActivity.class);
        intent.putExtra("IS_REPLACE", 1);
        startActivity(intent);
    }

    /**
     * Reuses the shared tipsDialog, so every call sets the title, texts, animation and both
     * listeners again. This overwrites whatever another screen configured last. Outside taps are
     * disabled, so the user must pick one of the two buttons.
     */
    private void showUnbindDialog() {
        TipsDialog loadingHelper = tipsDialog;
        loadingHelper.setTitle(getString(StringResIds.tips));
        loadingHelper.setMessage("确认是否解绑该卡片");
        loadingHelper.setAnimType(AnimType.Fadein);
        loadingHelper.setOutsideCancelable(false);
        loadingHelper.setPositiveText(getString(StringResIds.sure));
        loadingHelper.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts. The outcome is reported only by
                // toast.
                tipsDialog.dismiss();
                unbindCard();
            }
        });
        loadingHelper.setNegativeText(getString(StringResIds.cancel));
        loadingHelper.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });
        loadingHelper.show();
    }

    /**
     * Reads the saved user record from the "adminInfo" preferences into prefs and userInfo. It
     * must run before initViews, because requestCardInfo dereferences userInfo straight away.
     */
    private void showNoNetworkDialog() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
    }

    private void initViews() {
        initTitleBar("绑定卡片");
        unbindTextView = findViewById(ViewIds.card_unbind_tv);
        changeTextView = findViewById(ViewIds.card_change_tv);
        unbindTextView.setOnClickListener(this);
        changeTextView.setOnClickListener(this);
        // Requested here, so the title is filled in as soon as the screen opens.
        requestCardInfo();
    }

    private void requestCardInfo() {
        // The query carries the identity set shared by every request in these screens. loginCode
        // joins phone and login key with a comma, so phone P and key K give "P,K". The project id
        // and secretToken are sent alongside it.
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/project/cardInfo").newBuilder();
        builder.addQueryParameter("PrjID", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();

        Request httpRequest = requestBuilder.build();
        // A new client is built for each call, with 12-second connect, read and write timeouts.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(12, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(12, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(12, TimeUnit.SECONDS);
        // Delegates to the platform's default HttpsURLConnection hostname check, so any host that
        // check rejects fails the call.
        httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                        hostname, session);
            }
        });
        OkHttpClient httpClient = httpClientBuilder.build();
        final Call call = httpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread. Only the parsed result touches
                // views, and that happens inside runOnUiThread.
                final String body = response.body().string();
                CardBindSucessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MachineInfo machineInfo;
                        // Malformed JSON returns silently. An empty body makes Gson return null,
                        // which the next check also drops, leaving the title as the layout set it.
                        try {
                            machineInfo = new Gson().fromJson(body, MachineInfo.class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        if (machineInfo == null)
                            return;
                        // the bound card's description heads the screen
                        if (machineInfo.getData() != null && machineInfo.getData().getInfo() != null)
                            ((TextView) findViewById(ViewIds.menu_title)).setText(machineInfo.getData().getInfo());
                    }
                });
            }

            // Network failures are not reported, and the title keeps its layout text.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Asks the server to cancel the binding for this account, project and phone. Only a reply code
     * of "0" counts as success.
     */
    private void unbindCard() {
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/cancel/bind").newBuilder();
        builder.addQueryParameter("AccID", String.valueOf(userInfo.accId));
        builder.addQueryParameter("PrjID", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("TelPhone", userInfo.telPhone);

        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();

        Request httpRequest = requestBuilder.build();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(12, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(12, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(12, TimeUnit.SECONDS);
        httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                        hostname, session);
            }
        });
        OkHttpClient httpClient = httpClientBuilder.build();
        final Call call = httpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                CardBindSucessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse baseResponse;
                        try {
                            // Parsed with fastjson, unlike requestCardInfo. A parse error is
                            // turned into null, so it ends in the same "解绑失败" toast as an empty
                            // reply.
                            baseResponse = JSON.parseObject(body, BaseResponse.class);
                        } catch (JSONException e) {
                            baseResponse = null;
                        }
                        if (baseResponse == null) {
                            showToast("解绑失败");
                            return;
                        }
                        if ("0".equals(baseResponse.getCode())) { //成功
                            // Writing cardStatus 0 back to storage means the next load of the user
                            // record sees the card as unbound.
                            userInfo.cardStatus = 0;
                            AppUtils.saveUserInfo(context, userInfo);
                            showToast("解绑成功");
                            //500ms后关闭页面
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else {
                            // Any other code shows the server's own message, and the screen stays
                            // open.
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure toasts are posted to the UI thread because this callback runs on
                // OkHttp's worker thread.
                CardBindSucessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("解绑失败");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id.
        if (view.getId() == ViewIds.card_unbind_tv) { //解绑
            showUnbindDialog();
        } else if (view.getId() == ViewIds.card_change_tv) { //更换
            startCardScanActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_card_bind_sucess);
        ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);
        //注册eventbus
        EventBus.getDefault().register(this);
        // Must come before initViews, which starts the card request that reads userInfo.
        showNoNetworkDialog();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
