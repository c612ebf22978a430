package com.sollator.zqxy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import d.e.a.h_2;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.drawable.StringResIds;
import app.drawable.AppConfig;
import d.bath.sdk.common.AppUtils;
import app.data.response.FindBathCodeResponse;
import app.data.response.ModifyUseCodeResponse;
import app.util.WeakPasswordChecker;

import f.d0;
import f.f0;
import f.f_2;
import f.g_2;
import f.y;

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
     * Loads the saved user into userInfo. Both requests here read its fields, so this must run
     * before any submit.
     */
    protected void showNoNetworkDialog() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
    }

    /**
     * Sends the old and new codes. Only a code of "0" moves on to re-query the code status. Any
     * other code shows the server's message.
     */
    private void submitModifyCode(String oldCode, String newCode) {
        showProgress();

        y.a builder = y.l(AppUtils.baseUrl + "modifiUseCode").j();
        builder.a("accId", String.valueOf(userInfo.accId));
        builder.a("prjId", String.valueOf(userInfo.prjId));
        builder.a("oldSecurityCode", oldCode);
        builder.a("securityCode", newCode);
        //user的
        builder.a("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.a("phoneSystem", "Android");
        builder.a("version", AppConfig.serverUrl);
        builder.a("secretToken", AppConfig.secretKey);

        d0.a requestBuilder = new d0.a();
        requestBuilder.k(builder.b());
        requestBuilder.b();

        d0 httpRequest = requestBuilder.a();
        // Uses the shared httpClient from the base activity, unlike CardBindSucessActivity, which
        // builds a client per request.
        final f_2 call = httpClient.v(httpRequest);
        call.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                hideProgress();
                final String body = response.c().z();
                CodeModifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ModifyUseCodeResponse baseResponse = new h_2().k(body, ModifyUseCodeResponse.class);
                        // A null parse result ends handling with nothing shown.
                        if (baseResponse != null) {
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
            public void b(f_2 call, IOException e) {
                hideProgress();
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
        showProgress();

        y.a builder = y.l(AppUtils.baseUrl + "findIsBathUseCode").j();
        builder.a("accId", String.valueOf(userInfo.accId));
        builder.a("prjId", String.valueOf(userInfo.prjId));
        //user的
        builder.a("loginCode", String.format("%s,%s", userInfo.telPhone, userInfo.loginKey));
        builder.a("phoneSystem", "Android");
        builder.a("version", AppConfig.serverUrl);
        builder.a("secretToken", AppConfig.secretKey);

        d0.a requestBuilder = new d0.a();
        requestBuilder.k(builder.b());
        requestBuilder.b();

        d0 httpRequest = requestBuilder.a();
        final f_2 call = httpClient.v(httpRequest);
        call.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                hideProgress();
                final String body = response.c().z();
                CodeModifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FindBathCodeResponse baseResponse = new h_2().k(body, FindBathCodeResponse.class);
                        if (baseResponse != null) {
                            // A response without data ends handling.
                            if (baseResponse.getData() == null) return;
                            baseResponse.getData().getInfo();
                            throw null;
                        }
                    }
                });
            }

            @Override
            public void b(f_2 call, IOException e) {
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure, each showing one toast. Empty or
        // shorter than 5 characters shows the field's own hint.
        if (view.getId() == ViewIds.code_modify_submit_btn) {
            // All three inputs are trimmed, so " 12345 " counts as "12345", 5 characters.
            String oldCodeStr = oldCodeEt.getText().toString().trim();
            String newCodeStr = newCodeEt.getText().toString().trim();
            String newCodeAgainStr = newCodeAgainEt.getText().toString().trim();
            String msg = "";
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
            // Only the new code is checked for weakness. The repeat entry must then equal it
            // exactly, so it is held to the same rules.
            boolean isWeak = WeakPasswordChecker.isWeakPassword(newCodeStr);
            if (isWeak) {
                msg = "使用码设置过于简单，请按规则设置";
                showToast(msg);
                return;
            }
            // The repeat entry is only checked for emptiness here. Any other mismatch is caught by
            // the equality test below.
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

        showNoNetworkDialog();
        initViews();
    }
}
