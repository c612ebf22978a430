/*
 * Screen that shows the saved three-character usage code and a toggle that switches hot water on
 * or off for the logged-in user. Each onResume reloads the saved setting through AppUtils,
 * repaints every view with applyViewState, fills in the code characters and asks the server for
 * the bath status. A tap on the toggle sends openOrCloseBath; on a "0" reply it calls
 * queryBathUse, which reads the new state, saves it and repaints. All three requests run on OkHttp
 * background threads and hand their parsed JSON to the UI thread with runOnUiThread. The bathState
 * field from the status query decides whether onClick acts at all.
 */
package com.sollator.zqxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.drawable.AppConfig;
import app.drawable.ColorRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.drawable.model.SettingInfo;
import app.data.response.BaseResponse;
import app.data.response.FindBathCodeStatusResponse;
import app.data.response.OpenOrCloseCodeResponse;
import app.data.response.OpenOrCloseCodeStatusResponse;
import app.util.AppUtils;

import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import com.sollator.zqxy.widget.AnimType;

import java.io.IOException;

/**
 * 使用码设置成功界面
 */
public class CodeSettingSucessActivity extends BaseActivity implements View.OnClickListener {

    private View splitLine1;
    private View splitLine2;
    private TextView addTv1;
    private TextView addTv2;
    private TextView usageTv;
    private TextView safetyTv;
    private TextView asteriskTv;
    private TextView code1Tv;
    private TextView code2Tv;
    private TextView code3Tv;
    private TextView modifyTv;
    private TextView forgetTv;
    private TextView noticeTv;
    private TextView contentTv;
    private Button tgButton;

    private SettingInfo settingInfo;
    private String settingCode;

    /**
     * Starts as true, so when no SettingInfo is saved the screen is drawn in the active style and
     * the first toggle tap sends status 0.
     */
    private boolean bathOn = true;

    // 热水状态
    private String bathState;

    // 订单id
    private String orderNo;

    /**
     * All three clickable views share this activity as their listener, and onClick tells them
     * apart by view id.
     */
    private void initViews() {
        initTitleBar(getString(StringResIds.set_usage_code));


        splitLine1 = findViewById(ViewIds.code_settting_sucess_split1_v);
        splitLine2 = findViewById(ViewIds.code_settting_sucess_split2_v);

        addTv1 = (TextView) findViewById(ViewIds.code_settting_sucess_add1_tv);
        addTv2 = (TextView) findViewById(ViewIds.code_settting_sucess_add2_tv);
        usageTv = (TextView) findViewById(ViewIds.code_settting_sucess_usage_tv);
        safetyTv = (TextView) findViewById(ViewIds.code_settting_sucess_safety_tv);
        asteriskTv = (TextView) findViewById(ViewIds.code_settting_sucess_asterisk_tv);
        code1Tv = (TextView) findViewById(ViewIds.code_settting_sucess_code1_tv);
        code2Tv = (TextView) findViewById(ViewIds.code_settting_sucess_code2_tv);
        code3Tv = (TextView) findViewById(ViewIds.code_settting_sucess_code3_tv);
        modifyTv = (TextView) findViewById(ViewIds.code_setting_sucess_modify_tv);
        forgetTv = (TextView) findViewById(ViewIds.code_setting_sucess_forget_tv);
        noticeTv = (TextView) findViewById(ViewIds.code_settting_sucess_notice_tv);
        contentTv = (TextView) findViewById(ViewIds.code_settting_sucess_content_v);

        tgButton = (Button) findViewById(ViewIds.code_setting_sucess_tg_btn);

        tgButton.setOnClickListener(this);
        modifyTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
    }

    /**
     * 查询热水状态
     */
    private void queryBathStatus() {
        // Each request pairs this with a hideProgress call in both onFailure and onResponse, so
        // the indicator is cleared whether or not the call reaches the server.
        showProgress();

        // The same identity parameters are sent by all three requests; loginCode joins the phone
        // number and the login key with a comma, as "phone,key".
        HttpUrl.Builder form = HttpUrl.get(AppUtils.baseUrl + "findBathStatus").newBuilder();
        // 用户id
        form.addQueryParameter("accId", String.valueOf(userInfo.accId));
        // 项目id
        form.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        // 用户身份验证  手机号码,密钥
        form.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telphone, userInfo.loginCode));
        // 手机类型  android
        form.addQueryParameter("phoneSystem", "Android");
        // 当前版本
        form.addQueryParameter("version", AppConfig.versionName);
        // 秘钥token
        form.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder builder = new Request.Builder();
        builder.url(form.build());
        builder.get();
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the progress indicator, so bathState keeps its
                // previous value, which is still null on the first resume.
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                // The body is read here on the OkHttp thread because string() consumes it and may
                // block; only the finished String is passed to the UI thread.
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for an empty body, which the null check below turns
                        // into a silent no-op.
                        FindBathCodeStatusResponse orderResponse = new Gson().fromJson(json,
                                FindBathCodeStatusResponse.class);
                        // Error codes such as "7" are handled even when the reply carries no data.
                        if (orderResponse != null) {
                            if (orderResponse.getCode().equals("0")) {
                                if (orderResponse.getData() != null) {
                                    // bathState is what onClick later compares against "0" and "1"
                                    // to block the buttons.
                                    bathState = orderResponse.getData().getUpStatusId();
                                    orderNo = orderResponse.getData().getConsumeDt();
                                }
                            } else if (orderResponse.getCode().equals("7")) {
                                // Code "7" is treated as an expired login and handed to AppUtils
                                // together with the shared prefs and dialog.
                                AppUtils.showLoginExpired(CodeSettingSucessActivity.this, prefs, tipsDialog, orderResponse.getMessage());
                            } else {
                                showToast(orderResponse.getMessage());
                            }
                        }
                    }
                });

            }
        });
    }

    // 开启或关闭热水
    private void toggleBath() {
        showProgress();

        HttpUrl.Builder form = HttpUrl.get(AppUtils.baseUrl + "openOrCloseBath").newBuilder();
        // 状态
        form.addQueryParameter("status", String.valueOf(bathOn ? 0 : 1));
        // 用户id
        form.addQueryParameter("accId", String.valueOf(userInfo.accId));
        // 项目id
        form.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        // 电话号码
        form.addQueryParameter("telphone", String.valueOf(userInfo.telphone));

        // 用户身份验证  手机号码,密钥
        form.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telphone, userInfo.loginCode));
        // 手机类型  android
        form.addQueryParameter("phoneSystem", "Android");
        // 当前版本
        form.addQueryParameter("version", AppConfig.versionName);
        // 秘钥token
        form.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder builder = new Request.Builder();
        builder.url(form.build());
        builder.get();
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the code and message of the base type are read, so the reply is
                        // held as a BaseResponse.
                        BaseResponse orderResponse = new Gson().fromJson(json,
                                OpenOrCloseCodeStatusResponse.class);
                        if (orderResponse != null) {
                            if (orderResponse.getCode().equals("0")) {
                                // bathOn is not flipped here; the new state is taken from
                                // queryBathUse, so the screen shows what the server reports rather
                                // than what was requested.
                                queryBathUse();
                            } else if (orderResponse.getCode().equals("7")) {
                                AppUtils.showLoginExpired(CodeSettingSucessActivity.this, prefs, tipsDialog, orderResponse.getMessage());
                            } else {
                                showToast(orderResponse.getMessage());
                            }
                        }
                    }
                });

            }
        });
    }

    // 查询热水是否使用中
    private void queryBathUse() {
        showProgress();

        HttpUrl.Builder form = HttpUrl.get(AppUtils.baseUrl + "queryIsBathUse").newBuilder();
        // 用户id
        form.addQueryParameter("accId", String.valueOf(userInfo.accId));
        // 项目id
        form.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        // 用户身份验证  手机号码,密钥
        form.addQueryParameter("loginCode", String.format("%s,%s", userInfo.telphone, userInfo.loginCode));
        // 手机类型  android
        form.addQueryParameter("phoneSystem", "Android");
        // 当前版本
        form.addQueryParameter("version", AppConfig.versionName);
        // 秘钥token
        form.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder builder = new Request.Builder();
        builder.url(form.build());
        builder.get();
        Request request = builder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String json = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenOrCloseCodeResponse orderResponse = new Gson().fromJson(json,
                                OpenOrCloseCodeResponse.class);
                        // Unlike the other two requests, code "7" gets no login-expired handling
                        // here and ends up as a toast with the server message.
                        if (orderResponse != null && orderResponse.getCode().equals("0")) {
                            if (orderResponse.getData() != null) {
                                // the state after the switch: "1" on
                                bathOn = "1".equals(orderResponse.getData().getProcess());
                                // Saving "1" or "0" with the current settingCode makes the next
                                // onResume reload this state; settingCode stays null when no
                                // SettingInfo was ever loaded.
                                AppUtils.saveSettingInfo(CodeSettingSucessActivity.this, bathOn ? "1" : "0", settingCode);
                                applyViewState(bathOn);
                            }
                        } else if (orderResponse != null) {
                            showToast(orderResponse.getMessage());
                        }
                    }
                });

            }
        });
    }


    /**
     * 取消预约确认框
     */
    private void showDialog(String strContent, String strConfirm, String strCancel) {
        // Without a dialog instance nothing is shown and the tap has no visible effect.
        if (tipsDialog == null)
            return;

        tipsDialog.setTitle("");
        tipsDialog.setType(6);
        tipsDialog.setMessage(strContent);
        tipsDialog.setAnimType(AnimType.Fadein);
        tipsDialog.setOutsideCancelable(false);

        // An empty or null text skips the button's text and listener; the in-use case passes "" so
        // that dialog only offers cancel.
        if (strConfirm != null && !strConfirm.equals("")) {
            tipsDialog.setPositiveText(strConfirm);
            tipsDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipsDialog.dismiss();
                    // The confirm button, labelled cancel reservation by onClick, opens
                    // BathOrderInfoActivity after closing the dialog.
                    Intent intent = new Intent(CodeSettingSucessActivity.this, BathOrderInfoActivity.class);
                    startActivity(intent);
                }
            });
        }
        if (strCancel != null && !strCancel.equals("")) {
            tipsDialog.setNegativeText(strCancel);
            tipsDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipsDialog.dismiss();
                }
            });
        }
        tipsDialog.show();
    }

    /**
     * 更改视图状态
     */
    private void applyViewState(boolean useCode) {
        // true picks the active drawables and colours for every view; false greys all of them to
        // color_cccccc and swaps the modify and forget icons to their off versions.
        tgButton.setBackground(getResources().getDrawable(useCode ? ImageRes.code_setting_tg_on : ImageRes.code_setting_tg_off));
        splitLine1.setBackgroundColor(getResources().getColor(useCode ? ColorRes.color_11a9f5 : ColorRes.color_cccccc));
        splitLine2.setBackgroundColor(getResources().getColor(useCode ? ColorRes.color_11a9f5 : ColorRes.color_cccccc));
        addTv1.setTextColor(getResources().getColor(useCode ? ColorRes.color_333333 : ColorRes.color_cccccc));
        addTv2.setTextColor(getResources().getColor(useCode ? ColorRes.color_333333 : ColorRes.color_cccccc));
        usageTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_333333 : ColorRes.color_cccccc));
        safetyTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_fcdc38 : ColorRes.color_cccccc));
        asteriskTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_333333 : ColorRes.color_cccccc));
        code1Tv.setTextColor(getResources().getColor(useCode ? ColorRes.color_fcdc38 : ColorRes.color_cccccc));
        code2Tv.setTextColor(getResources().getColor(useCode ? ColorRes.color_fcdc38 : ColorRes.color_cccccc));
        code3Tv.setTextColor(getResources().getColor(useCode ? ColorRes.color_fcdc38 : ColorRes.color_cccccc));
        modifyTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_11a9f5 : ColorRes.color_cccccc));
        modifyTv.setCompoundDrawablesWithIntrinsicBounds(useCode ? ImageRes.modify_code_on : ImageRes.modify_code_off, 0, 0, 0);
        forgetTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_11a9f5 : ColorRes.color_cccccc));
        forgetTv.setCompoundDrawablesWithIntrinsicBounds(useCode ? ImageRes.forget_code_on : ImageRes.forget_code_off, 0, 0, 0);
        noticeTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_11a9f5 : ColorRes.color_cccccc));
        contentTv.setTextColor(getResources().getColor(useCode ? ColorRes.color_999999 : ColorRes.color_cccccc));

        // Only modify and forget are disabled; the toggle button stays clickable so the user can
        // switch back on from the off state.
        modifyTv.setEnabled(useCode);
        forgetTv.setEnabled(useCode);
    }


    @Override
    public void onClick(View v) {
        // The check runs before the id dispatch, so "0" or "1" blocks all three views, toggle
        // included; null or any other value lets the click through.
        if (bathState != null) {
            if (bathState.equals("0")) {
                showDialog("设备使用中，该功能不能启用", "", "取消");
                return;
            }
            if (bathState.equals("1")) {
                // This is the only case that passes a confirm text, so only here does the dialog
                // offer the way to BathOrderInfoActivity.
                showDialog("已预约设备，该功能不能启用", "取消预约", "取消");
                return;
            }
        }
        if (v.getId() == ViewIds.code_setting_sucess_tg_btn) {
            toggleBath();
        } else if (v.getId() == ViewIds.code_setting_sucess_modify_tv) {
            Intent intent = new Intent(this, CodeModifyActivity.class);
            startActivity(intent);
        } else if (v.getId() == ViewIds.code_setting_sucess_forget_tv) {
            Intent intent = new Intent(this, CodeSettingActivity.class);
            // The extra 200 under "TURN_FROM" is the only difference from a plain start of
            // CodeSettingActivity.
            intent.putExtra("TURN_FROM", 200);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_code_setting_sucess);

        // userInfo and prefs must be set before onResume runs, since every request reads userInfo
        // and the login-expired path uses prefs.
        initUserInfo();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a setting saved while another screen was on top is shown
        // when the user returns.
        settingInfo = AppUtils.loadSettingInfo(context);
        if (settingInfo != null) {
            // Only the status "1" counts as on; any other string turns the toggle off.
            bathOn = settingInfo.getStatus().equals("1") ? true : false;
            settingCode = settingInfo.getCode();
        }
        // Repainting comes before the request so the stored state is visible while the status
        // query is still in flight.
        applyViewState(bathOn);
        // The three views are filled only for a code of exactly three characters, e.g. "538" gives
        // "5", "3" and "8"; otherwise they keep whatever text they already had.
        if (settingCode != null && settingCode.length() == 3) {
            code1Tv.setText(String.valueOf(settingCode.charAt(0)));
            code2Tv.setText(String.valueOf(settingCode.charAt(1)));
            code3Tv.setText(String.valueOf(settingCode.charAt(2)));
        }


        // Re-queried on each resume so that bathState reflects the device's current state before
        // the user can tap anything.
        queryBathStatus();
    }

    protected void initUserInfo() {
        // The user data comes from the private "adminInfo" preferences file, which is also the
        // file passed on when a login expires.
        prefs = getSharedPreferences("adminInfo", MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
    }
}
