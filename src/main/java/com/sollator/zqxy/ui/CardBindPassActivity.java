/*
 * Collects a password and sends either a card bind or a card unbind request, chosen by the
 * TURN_FLAG extra. onCreate reads the user, flag and card serial, then initViews sets the title
 * from the flag, focuses the password field, opens the keyboard after a delay and wires the
 * button. Each request method sets turnFlag itself, and both share the same reply logic. On code
 * "0" the user record is written back to preferences; then a bind posts a sticky event and opens
 * the success screen, while an unbind closes this screen and asks ActivityStack to finish
 * CardBindSucessActivity. Other codes and network failures show a toast and keep the screen open.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.drawable.AppConfig;
import app.drawable.ColorRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.util.AppUtils;
import app.data.response.BaseResponse;
import app.util.ActivityStack;
import app.util.ScreenUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定卡密码验证
 */

public class CardBindPassActivity extends BaseActivity {

    /**
     * Receives focus and the soft keyboard as soon as the views are set up.
     */
    private EditText passwordInput;
    private Button bindButton;
    /**
     * Card reader serial from the CARD_SN extra; of the two requests, only the bind request sends
     * it.
     */
    private String cardSn;
    // 1 = bind card, 0 = unbind card
    private int turnFlag = 1;

    /**
     * Sends the bind GET to cardAccount/bind. turnFlag is set to 1 first because the reply handler
     * branches on that field, not on which method sent the request.
     */
    private void bindCardRequest(String pass) {
        turnFlag = 1;
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/bind").newBuilder();
        builder.addQueryParameter("AccID", userInfo.telPhone);
        builder.addQueryParameter("PrjID", userInfo.telPhone);
        builder.addQueryParameter("TelPhone", userInfo.telPhone);
        builder.addQueryParameter("cardReaderSn", cardSn);
        // Same comma-joined phone and login key as on the loading screen.
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();
        // A new client is built for each call with 12-second timeouts, and hostname checks go to
        // the platform default verifier.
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
                // The body is read on the OkHttp thread; parsing, saving and screen changes all
                // run on the main thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse baseResponse = JSON.parseObject(body, BaseResponse.class);
                        if (baseResponse.getCode().equals("0")) {
                            //更新用户数据并保存
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stores the current userInfo as Gson JSON under user_info in the
                            // adminInfo preferences; apply updates the in-memory preferences at
                            // once and writes to disk in the background.
                            Gson parser = new Gson();
                            String userStr = parser.toJson(userInfo);
                            editor.putString("user_info", userStr);
                            editor.apply();
                            // turnFlag was set to 1 by this request, so the bind branch runs here.
                            switch (turnFlag) {
                                case 0:
                                    showToast("解绑成功");
                                    // Both screens close 500 ms later on the main looper.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                            ActivityStack.finishActivity("CardBindSucessActivity");
                                        }
                                    }, 500);
                                    break;
                                case 1:
                                    // Posted sticky, so a subscriber that registers after this
                                    // screen has finished still receives the string event.
                                    EventBus.getDefault().postSticky("bind_card_success");
                                    showToast("绑定成功");
                                    Intent sucIntent = new Intent(CardBindPassActivity.this, CardBindSucessActivity.class);
                                    startActivity(sucIntent);
                                    // Finishing after startActivity takes this screen off the back
                                    // stack, so Back from the success screen skips the password
                                    // step.
                                    finish();
                                    break;
                            }

                        } else {
                            // A non-zero code keeps the screen and the typed password for another
                            // try.
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures and timeouts only toast; nothing is retried.
                        showToast("网络请求失败");
                    }
                });
            }
        });
    }

    /**
     * Sends the unbind GET to cardAccount/cancel/bind with the user and login parameters; turnFlag
     * is set to 0 so the shared reply logic takes the unbind branch.
     */
    private void cancelBindRequest(String pass) {
        turnFlag = 0;
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "cardAccount/cancel/bind").newBuilder();
        builder.addQueryParameter("AccID", userInfo.telPhone);
        builder.addQueryParameter("PrjID", userInfo.telPhone);
        builder.addQueryParameter("TelPhone", userInfo.telPhone);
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseResponse baseResponse = JSON.parseObject(body, BaseResponse.class);
                        if (baseResponse.getCode().equals("0")) {
                            //更新用户数据并保存
                            SharedPreferences.Editor editor = prefs.edit();
                            Gson parser = new Gson();
                            String userStr = parser.toJson(userInfo);
                            editor.putString("user_info", userStr);
                            editor.apply();
                            // turnFlag was set to 0 by this request, so the unbind branch with the
                            // delayed double finish runs here.
                            switch (turnFlag) {
                                case 0:
                                    showToast("解绑成功");
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                            ActivityStack.finishActivity("CardBindSucessActivity");
                                        }
                                    }, 500);
                                    break;
                                case 1:
                                    EventBus.getDefault().postSticky("bind_card_success");
                                    showToast("绑定成功");
                                    Intent sucIntent = new Intent(CardBindPassActivity.this, CardBindSucessActivity.class);
                                    startActivity(sucIntent);
                                    finish();
                                    break;
                            }

                        } else {
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络请求失败");
                    }
                });
            }
        });
    }

    /**
     * The title and the button action both depend on turnFlag, so loadIntentData must run before
     * this.
     */
    private void initViews() {
        initTitleBar(turnFlag == 1 ? "绑定卡片" : "解除绑卡");
        passwordInput = (EditText) findViewById(ViewIds.card_login_pass_et);
        bindButton = (Button) findViewById(ViewIds.card_bind_btn);
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();
        // A one-shot Timer opens the soft keyboard 500 ms later on the timer's own thread, then
        // cancels itself so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) passwordInput.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordInput, 0);
                timer.cancel();
            }
        }, 500);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = passwordInput.getText().toString();
                // turnFlag picks the request: 0 unbinds, 1 binds, and any other value from the
                // intent makes the button do nothing.
                switch (turnFlag) {
                    case 0:
                        cancelBindRequest(pass);
                        break;
                    case 1:
                        bindCardRequest(pass);
                        break;
                }
            }
        });
    }

    /**
     * TURN_FLAG defaults to 1, so a missing extra means bind; CARD_SN is null when that extra is
     * absent.
     */
    private void loadIntentData() {
        prefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        turnFlag = getIntent().getIntExtra("TURN_FLAG", 1);
        cardSn = getIntent().getStringExtra("CARD_SN");
    }

    /**
     * loadIntentData runs before initViews because the title and the click handler read turnFlag
     * and userInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_card_bind_pass);
        ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);
        loadIntentData();
        initViews();
    }

    /**
     * Adds nothing beyond the base onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
