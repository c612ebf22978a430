/*
 * Handles two modes chosen by the TURN_FROM extra: 100 (the default) sets a usage code through
 * setBathUseCodeDuiJie, and 200 resets a forgotten one through forgetUseCodeDuiJie.
 * showNoNetworkDialog reads the stored user record and turnFrom, and must run before initViews,
 * which picks the title and texts from turnFrom. onClick validates both fields and dispatches on
 * turnFrom. Either request, on a "0" reply, calls checkBathUseCode, which stores the current code
 * locally and closes the screen. All calls use the inherited httpClient and progress indicator.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.drawable.StringResIds;
import app.drawable.AppConfig;
import app.util.AppUtils;
import app.data.response.FindBathCodeResponse;
import app.data.response.ForgetCodeResponse;
import app.data.response.SetBathUseCodeResponse;
import app.util.WeakPasswordChecker;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;

/**
 * 功能：设置使用码，忘记使用码
 */
public class CodeSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Any value other than 100 or 200 leaves the title unset, and submit does nothing after
     * validation passes.
     */
    private int turnFrom;  //100 表示设置， 200 表示忘记， 默认 100
    private EditText codeEt;
    private EditText codeAgainEt;
    private TextView contentTv;
    private Button submitBtn;

    /**
     * Fetches the code the server now holds so it can be stored on the device. It runs only after
     * a successful set or reset.
     */
    private void checkBathUseCode() {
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
                CodeSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsed with fastjson. A null result or a reply without data leaves the
                        // screen open and nothing stored.
                        FindBathCodeResponse baseResponse = JSON.parseObject(body, FindBathCodeResponse.class);
                        if (baseResponse != null) {
                            if (baseResponse.getData() == null) return;
                            // Stores the server's code rather than the typed one, then closes the
                            // screen.
                            AppUtils.saveBathUseCode(CodeSettingActivity.this, baseResponse.getData().getCode());
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure here only hides the progress indicator, with no toast.
                hideProgress();
            }
        });
    }

    private void showNoNetworkDialog() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // Falls back to 100 (set mode) when the extra is absent.
        turnFrom = getIntent().getIntExtra("TURN_FROM", 100);
    }

    /**
     * 设置使用码
     *
     * @param code
     */
    private void setBathUseCode(String code) {
        // Expects a code already validated by onClick. The phone number is sent under the key
        // "telPhone".
        showProgress();

        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "setBathUseCodeDuiJie").newBuilder();
        builder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        builder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("securityCode", code);
        builder.addQueryParameter("telPhone", String.valueOf(userInfo.telPhone));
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
                CodeSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsed with Gson. A null result is ignored without a toast.
                        SetBathUseCodeResponse baseResponse = new Gson().fromJson(body, SetBathUseCodeResponse.class);
                        if (baseResponse != null) {
                            // Success chains into checkBathUseCode instead of finishing at once.
                            if (baseResponse.getCode().equals("0")) {//成功
                                //开始检查使用码
                                checkBathUseCode();
                            } else {
                                // Any other code shows the server's message and leaves the form as
                                // typed.
                                showToast(baseResponse.getMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                CodeSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike forgetUseCode, set mode reports network failure with a toast.
                        showToast("网络请求失败，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * Sends the new code for reset mode, with the phone number under the key "telphone".
     */
    private void forgetUseCode(String code) {
        showProgress();

        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "forgetUseCodeDuiJie").newBuilder();
        builder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        builder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        builder.addQueryParameter("securityCode", code);
        builder.addQueryParameter("telphone", String.valueOf(userInfo.telPhone));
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
                CodeSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsed with fastjson. A "0" code leads to the same checkBathUseCode step
                        // as set mode.
                        ForgetCodeResponse baseResponse = JSON.parseObject(body, ForgetCodeResponse.class);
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
            public void onFailure(Call call, IOException e) {
                // A network failure in reset mode only hides the progress indicator.
                hideProgress();
            }
        });
    }

    private void initViews() {
        codeEt = findViewById(ViewIds.code_setting_code_et);
        codeAgainEt = findViewById(ViewIds.code_setting_code_again_et);
        contentTv = findViewById(ViewIds.code_setting_content_tv);
        submitBtn = findViewById(ViewIds.code_setting_submit_btn);
        // Mode 100 keeps the layout's button and content texts. Mode 200 replaces both and uses
        // the forgotten-code title.
        switch (turnFrom) {
            case 100: //设置
                initTitleBar(getString(StringResIds.set_usage_code));
                break;
            case 200: //忘记
                initTitleBar(getString(StringResIds.forget_usage_code));
                submitBtn.setText(getString(StringResIds.modify_and_save));
                contentTv.setText(getString(StringResIds.modify_usage_code_tips2));
                break;
        }
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.code_setting_submit_btn) {
            // Both inputs are trimmed before any check or comparison.
            String codeStr = codeEt.getText().toString().trim();
            String codeAgainStr = codeAgainEt.getText().toString().trim();
            String msg = "";
            // The code needs at least 5 characters after trimming: "1234" fails and "12345"
            // passes. The error shown is the field's hint.
            if (TextUtils.isEmpty(codeStr) || codeStr.length() < 5) {
                msg = codeEt.getHint().toString();
                showToast(msg);
                return;
            }
            //检测是否相对简单的密码。
            boolean isWeak = WeakPasswordChecker.isWeakPassword(codeStr);
            if (isWeak) {
                msg = "使用码设置过于简单，请按规则设置";
                showToast(msg);
                return;
            }
            //检查第二个值。
            if (TextUtils.isEmpty(codeAgainStr)) {
                msg = codeAgainEt.getHint().toString();
                showToast(msg);
                return;
            }
            // Exact, case-sensitive comparison of the two trimmed values.
            if (!codeStr.equals(codeAgainStr)) {
                msg = "输入的使用码不一致";
                showToast(msg);
                return;
            }
            //开始转发请求
            switch (turnFrom) {
                // Only the first field's value is sent, and it has already been checked equal to
                // the confirmation.
                case 100://设置
                    setBathUseCode(codeStr);
                    break;
                case 200://忘记
                    forgetUseCode(codeStr);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_code_setting);

        // Must run before initViews, because the switch there reads turnFrom and a later request
        // reads userInfo.
        showNoNetworkDialog();
        initViews();
    }
}
