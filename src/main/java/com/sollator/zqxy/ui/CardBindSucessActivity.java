package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.DrawableTextView;
import com.sollator.zqxy.widget.LoadingHelper;

import d.a.a.b;
import d.e.a.h_2;
import app.drawable.ColorRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.drawable.AppConfig;
import d.bath.sdk.common.AppUtils;
import app.data.response.BaseResponse;
import app.data.response.MachineInfo;
import app.util.ScreenUtil;

import f.b0;
import f.d0;
import f.f0;
import f.f_2;
import f.g_2;
import f.y;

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

    /**
     * Shown after a card is bound. The screen offers unbind, which calls the server and then
     * closes, and change, which opens the scanner in replace mode.
     */
    private DrawableTextView unbindTextView; //解绑
    private DrawableTextView changeTextView; //更换

    /**
     * IS_REPLACE is set to 1. CardScanActivity reads it with a default of 0, so 1 marks a card
     * change rather than a first binding.
     */
    private void startCardScanActivity() {
        Intent intent = new Intent(this, CardScanActivity.class);
        intent.putExtra("IS_REPLACE", 1);
        startActivity(intent);
    }

    /**
     * Reuses the tipsDialog from the base activity. Outside touches are disabled, so only the two
     * buttons close it, and only the confirm button goes on to unbind.
     */
    private void showUnbindDialog() {
        LoadingHelper loadingHelper = tipsDialog;
        loadingHelper.setTitle(getString(StringResIds.tips));
        loadingHelper.setMessage("确认是否解绑该卡片");
        loadingHelper.setAnim(AnimType.Fadein);
        loadingHelper.setCancelableOnTouch(false);
        loadingHelper.setPositiveText(getString(StringResIds.sure));
        loadingHelper.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first so the dialog is gone before the unbind request starts.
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
     * Only loads the saved user from the "adminInfo" preferences into userInfo. Every request on
     * this screen reads userInfo fields, so this must run before initViews.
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
        // Runs as soon as the views are bound, so userInfo must already be loaded.
        requestCardInfo();
    }

    private void requestCardInfo() {
        y.a builder = y.l(AppUtils.baseUrl + "cardAccount/project/cardInfo").j();
        builder.a("PrjID", String.valueOf(userInfo.prjId));
        // Phone and login key joined by a comma. For example, phone "123" and key "k1" give
        // "123,k1".
        builder.a("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.a("phoneSystem", "Android");
        builder.a("version", AppConfig.serverUrl);
        builder.a("secretToken", AppConfig.secretKey);

        d0.a requestBuilder = new d0.a();
        requestBuilder.k(builder.b());
        requestBuilder.b();

        d0 httpRequest = requestBuilder.a();
        b0.a httpClientBuilder = new b0.a();
        httpClientBuilder.b(12, TimeUnit.SECONDS);
        httpClientBuilder.I(12, TimeUnit.SECONDS);
        httpClientBuilder.H(12, TimeUnit.SECONDS);
        // Delegates to the platform's default HttpsURLConnection verifier, so it accepts exactly
        // the hosts that verifier accepts.
        httpClientBuilder.G(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                        hostname, session);
            }
        });
        b0 httpClient = httpClientBuilder.a();
        final f_2 call = httpClient.v(httpRequest);
        call.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                // The body is read on the callback thread, and only the parsed result is handled
                // on the UI thread.
                final String body = response.c().z();
                CardBindSucessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MachineInfo machineInfo = new h_2().k(body, MachineInfo.class);
                        // A null parse result ends handling with nothing shown.
                        if (machineInfo == null)
                            return;
                        machineInfo.getData().getInfo();
                        throw null;
                    }
                });
            }

            @Override
            public void b(f_2 call, IOException e) {
            }
        });
    }

    /**
     * Only a code of "0" counts as success. Any other code shows the server's message and keeps
     * the page open.
     */
    private void unbindCard() {
        y.a builder = y.l(AppUtils.baseUrl + "cardAccount/cancel/bind").j();
        builder.a("AccID", String.valueOf(userInfo.accId));
        builder.a("PrjID", String.valueOf(userInfo.prjId));
        builder.a("TelPhone", userInfo.telPhone);

        builder.a("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.a("phoneSystem", "Android");
        builder.a("version", AppConfig.serverUrl);
        builder.a("secretToken", AppConfig.secretKey);

        d0.a requestBuilder = new d0.a();
        requestBuilder.k(builder.b());
        requestBuilder.b();

        d0 httpRequest = requestBuilder.a();
        b0.a httpClientBuilder = new b0.a();
        httpClientBuilder.b(12, TimeUnit.SECONDS);
        httpClientBuilder.I(12, TimeUnit.SECONDS);
        httpClientBuilder.H(12, TimeUnit.SECONDS);
        httpClientBuilder.G(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                        hostname, session);
            }
        });
        b0 httpClient = httpClientBuilder.a();
        final f_2 call = httpClient.v(httpRequest);
        call.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                final String body = response.c().z();
                CardBindSucessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse baseResponse = b.d(body, BaseResponse.class);
                        if (baseResponse.getCode().equals("0")) { //成功
                            // The local copy is marked unbound (0) and saved before the toast, so
                            // the stored state changes even if the page is left early.
                            userInfo.bindStatus = 0;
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
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }

            @Override
            public void b(f_2 call, IOException e) {
            }
        });
    }

    @Override
    public void onClick(View view) {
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
        // Must come before initViews, which starts a request using userInfo.
        showNoNetworkDialog();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
