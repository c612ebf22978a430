/*
 * Lets the user change their usage code. onClick checks the three fields locally, and
 * submitModifyCode sends the old and new codes to modifiUseCode. On a "0" reply, checkBathUseCode
 * fetches the current code from findIsBathUseCode, stores it with AppUtils.saveBathUseCode and
 * closes the screen. onCreate must load userInfo through showNoNetworkDialog before any request,
 * since both requests build their query from its fields. Each request uses the inherited
 * httpClient and shows the progress indicator until its response or failure arrives.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.drawable.StringResIds;
import app.drawable.AppConfig;
import app.util.AppUtils;
import app.data.response.FindBathCodeResponse;
import app.data.response.ModifyUseCodeResponse;
import app.util.WeakPasswordChecker;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;

/**
 * 功能：修改使用码
 */
public class CodeModifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldCodeEt;
    private EditText newCodeEt;
    private EditText newCodeAgainEt;
    private Button submitBtn;

    /**
     * Reads the saved user record from "adminInfo" into prefs and userInfo. The later requests
     * depend on it.
     */
    protected void showNoNetworkDialog() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
    }

    /**
     * Expects inputs already validated by onClick: both codes trimmed, at least 5 characters, and
     * the new one not weak.
     */
    private void submitModifyCode(String oldCode, String newCode) {
        showProgress();

        // Sends the old code and the new code as query parameters, together with the shared
        // identity set.
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "modifiUseCode").newBuilder();
        builder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        builder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("oldSecurityCode", oldCode);
        builder.addQueryParameter("securityCode", newCode);
        //user的
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();

        Request httpRequest = requestBuilder.build();
        final Call call = httpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String body = response.body().string();
                CodeModifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body that Gson maps to null, such as an empty one, is ignored with no
                        // toast, and the screen stays open.
                        ModifyUseCodeResponse baseResponse = new Gson().fromJson(body, ModifyUseCodeResponse.class);
                        if (baseResponse != null) {
                            // Success does not finish the screen here. It chains into
                            // checkBathUseCode, so the screen closes only after the new code is
                            // stored locally.
                            if (baseResponse.getCode().equals("0")) {//成功
                                //开始检查使用码
                                checkBathUseCode();
                            } else {
                                showToast(baseResponse.getMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                CodeModifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any network failure gives the same retry toast, posted on the UI thread.
                        showToast("网络异常，请稍后重试");
                    }
                });
            }
        });
    }

    private void initViews() {
        initTitleBar(getString(StringResIds.modify_usage_code));
        oldCodeEt = findViewById(ViewIds.code_modify_old_et);
        newCodeEt = findViewById(ViewIds.code_modify_new_et);
        newCodeAgainEt = findViewById(ViewIds.code_modify_new_again_et);
        submitBtn = findViewById(ViewIds.code_modify_submit_btn);
        submitBtn.setOnClickListener(this);
    }
    /**
     * 获取使用码状态
     */
    private void checkBathUseCode() {
        // Each step shows its own progress indicator, so the indicator also covers this second
        // call in the chain.
        showProgress();

        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "findIsBathUseCode").newBuilder();
        builder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        builder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        //user的
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.addQueryParameter("phoneSystem", "Android");
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();

        Request httpRequest = requestBuilder.build();
        final Call call = httpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String body = response.body().string();
                CodeModifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FindBathCodeResponse baseResponse = new Gson().fromJson(body, FindBathCodeResponse.class);
                        if (baseResponse != null) {
                            // A reply without a data object leaves both the screen and the stored
                            // code unchanged.
                            if (baseResponse.getData() == null) return;
                            // Stores the code returned by the server, not the one typed in, then
                            // closes the screen.
                            AppUtils.saveBathUseCode(CodeModifyActivity.this, baseResponse.getData().getCode());
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                CodeModifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络异常，请稍后重试");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.code_modify_submit_btn) {
            // All three inputs are trimmed, so surrounding spaces count toward neither the length
            // nor the comparison.
            String oldCodeStr = oldCodeEt.getText().toString().trim();
            String newCodeStr = newCodeEt.getText().toString().trim();
            String newCodeAgainStr = newCodeAgainEt.getText().toString().trim();
            String msg = "";
            // The old and new codes must each be at least 5 characters: "1234" fails and "12345"
            // passes. The error text is the field's own hint.
            if (TextUtils.isEmpty(oldCodeStr) || oldCodeStr.length() < 5) {
                msg = oldCodeEt.getHint().toString();
                showToast(msg);
                return;
            }
            if (TextUtils.isEmpty(newCodeStr) || newCodeStr.length() < 5) {
                msg = newCodeEt.getHint().toString();
                showToast(msg);
                return;
            }
            // The weak-code check applies only to the new code and runs before the confirmation
            // field is looked at.
            boolean isWeak = WeakPasswordChecker.isWeakPassword(newCodeStr);
            if (isWeak) {
                msg = "使用码设置过于简单，请按规则设置";
                showToast(msg);
                return;
            }
            // The confirmation only has to be non-empty here. A wrong length is caught by the
            // exact equality check below.
            if (TextUtils.isEmpty(newCodeAgainStr)) {
                msg = newCodeAgainEt.getHint().toString();
                showToast(msg);
                return;
            }
            if (!newCodeStr.equals(newCodeAgainStr)) {
                msg = "输入的使用码不一致";
                showToast(msg);
                return;
            }
            submitModifyCode(oldCodeStr, newCodeStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_code_modify);

        // The user record must be loaded before the views are wired, because every request path
        // reads userInfo.
        showNoNetworkDialog();
        initViews();
    }
}
