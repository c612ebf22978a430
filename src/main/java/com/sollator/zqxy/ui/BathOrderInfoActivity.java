/*
 * Shows the user's current bath booking and lets them cancel it or force-end a running order from
 * one button. The screen shows the booking code digits and the order time, plus the device and
 * order number while an order is running. onCreate reads the logged-in user and any status passed
 * in the launching intent. initViews then either draws that status or, when TURN_FROM is 100 or
 * absent, fetches a fresh one with loadBathStatus. showOrderStatus sets orderState, which onClick
 * uses to choose cancelBooking or issueBooking; each sends a GET through httpClient, parses the
 * JSON reply with Gson on the UI thread and usually closes the screen 1200 ms later. The
 * bathCodeStatus field is shared by all these steps and is replaced whenever loadBathStatus gets a
 * reply.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.AppConfig;
import app.drawable.R;
import app.util.AppUtils;
import app.data.response.CancelBathCodeResponse;
import app.data.response.FindBathCodeStatusResponse;
import app.data.response.IssueBookingCodeResponse;
import app.util.ScreenUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;

public class BathOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Eight digit cells of the booking code; showOrderStatus writes text only into cells 6 to 8,
     * while all eight are recolored together.
     */
    private TextView orderCode1Text, orderCode2Text, orderCode3Text, orderCode4Text,
            orderCode5Text, orderCode6Text, orderCode7Text, orderCode8Text;
    /**
     * Underline views paired one-to-one with the eight digit cells, greyed along with them while
     * an order is running.
     */
    private View orderCode1Line, orderCode2Line, orderCode3Line, orderCode4Line,
            orderCode5Line, orderCode6Line, orderCode7Line, orderCode8Line;
    private TextView noticeText, orderTimeText;
    private TextView hintText;
    private LinearLayout devInfoLayout;
    private TextView devNumberText, devAddressText;
    private Button closeButton;
    /**
     * Chooses the close button's action: 0 force-ends a running order and 1 cancels a booking. It
     * stays -1 until showOrderStatus sees one of those statuses, and onClick ignores -1 because
     * its switch has no default.
     */
    private int orderState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_order_info);

        ScreenUtil.setStatusBarColor(this, getResources().getColor(R.color.base_color), 0);

        // Must run before initViews, which branches on turnFrom and bathCodeStatus as set here.
        loadDrawableData();

        initViews();
    }

    private void initViews() {
        initTitleBar("预约成功");

        orderCode1Text = (TextView) findViewById(R.id.order_code_1);
        orderCode2Text = (TextView) findViewById(R.id.order_code_2);
        orderCode3Text = (TextView) findViewById(R.id.order_code_3);
        orderCode4Text = (TextView) findViewById(R.id.order_code_4);
        orderCode5Text = (TextView) findViewById(R.id.order_code_5);
        orderCode6Text = (TextView) findViewById(R.id.order_code_6);
        orderCode7Text = (TextView) findViewById(R.id.order_code_7);
        orderCode8Text = (TextView) findViewById(R.id.order_code_8);

        orderCode1Line = findViewById(R.id.order_code_1_line);
        orderCode2Line = findViewById(R.id.order_code_2_line);
        orderCode3Line = findViewById(R.id.order_code_3_line);
        orderCode4Line = findViewById(R.id.order_code_4_line);
        orderCode5Line = findViewById(R.id.order_code_5_line);
        orderCode6Line = findViewById(R.id.order_code_6_line);
        orderCode7Line = findViewById(R.id.order_code_7_line);
        orderCode8Line = findViewById(R.id.order_code_8_line);

        noticeText = (TextView) findViewById(R.id.bath_order_info_code_notice_tv);

        orderTimeText = (TextView) findViewById(R.id.order_time);
        hintText = (TextView) findViewById(R.id.order_hint);
        devInfoLayout = (LinearLayout) findViewById(R.id.order_dev_info);
        closeButton = (Button) findViewById(R.id.bath_order_close_btn);

        devNumberText= (TextView) findViewById(R.id.order_dev_info_number);
        TextView deviceStatusText = (TextView) findViewById(R.id.order_dev_info_status);
        devAddressText = (TextView) findViewById(R.id.order_dev_info_address);

        closeButton.setOnClickListener(this);

        // One font is created from the app assets and shared by all eight digit cells.
        Typeface font = Typeface.createFromAsset(getAssets(),"fonnts/quzhixiaoyuan.ttf");
        orderCode1Text.setTypeface(font);
        orderCode2Text.setTypeface(font);
        orderCode3Text.setTypeface(font);
        orderCode4Text.setTypeface(font);
        orderCode5Text.setTypeface(font);
        orderCode6Text.setTypeface(font);
        orderCode7Text.setTypeface(font);
        orderCode8Text.setTypeface(font);

        // With 100 the intent's status is ignored and a fresh one is fetched; any other TURN_FROM
        // value draws the intent's status directly, which draws nothing if that extra is missing.
        if (turnFrom == 100) {
            loadBathStatus();
        } else {
            showOrderStatus(bathCodeStatus);
        }
    }

    //预约状态
    private FindBathCodeStatusResponse bathCodeStatus;
    /**
     * getIntExtra falls back to 100 when the intent has no TURN_FROM extra, so a plain launch also
     * fetches the status from the server.
     */
    private int turnFrom = 100;

    private void loadDrawableData() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // Null when the launcher passed no status; showOrderStatus then returns without drawing
        // anything.
        bathCodeStatus = (FindBathCodeStatusResponse) getIntent().getSerializableExtra("BATH_CODE_STATUS");
        turnFrom = getIntent().getIntExtra("TURN_FROM", 100);
    }

    /**
     * Draws one status reply; initViews calls it with the intent's status and loadBathStatus with
     * a fetched one.
     */
    private void showOrderStatus(FindBathCodeStatusResponse bathCodeStatus) {
        if (bathCodeStatus == null || bathCodeStatus.getData() == null) {
            return;
        }

        final FindBathCodeStatusResponse.FindBathCodeStatusData data = bathCodeStatus.getData();
        String codes = data.getBathCode();
        // A code such as "427" fills the last three cells with "4", "2" and "7"; a code of any
        // other length leaves every cell unchanged.
        if (codes.length() == 3) {
            orderCode6Text.setText(String.valueOf(codes.charAt(0)));
            orderCode7Text.setText(String.valueOf(codes.charAt(1)));
            orderCode8Text.setText(String.valueOf(codes.charAt(2)));
        }
        orderTimeText.setText(data.getOrderTime());
        // "0" is an order still running, so everything is greyed, device info is shown and the
        // button force-ends it; "1" is a booking not yet used. Any other value sets no button text
        // and leaves orderState as it was.
        if (data.getUpStatusId().equals("0")) {
            //订单没结束
            orderCode1Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode2Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode3Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode4Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode5Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode6Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode7Text.setTextColor(getResources().getColor(R.color.color_cccccc));
            orderCode8Text.setTextColor(getResources().getColor(R.color.color_cccccc));

            orderCode1Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode2Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode3Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode4Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode5Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode6Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode7Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            orderCode8Line.setBackgroundColor(getResources().getColor(R.color.color_cccccc));

            noticeText.setTextColor(getResources().getColor(R.color.color_cccccc));
            noticeText.setBackground(getResources().getDrawable(R.drawable.shape_tv_line_dash_ccc));

            hintText.setText("使用后，请在水表或手机点击结束，否则他人可能使用您的余额。");
            // consumeDt is shown as the order number and is the same value issueBooking sends as
            // consumeDT.
            devNumberText.setText(String.format("订单号：%s", data.getConsumeDt()));
            devAddressText.setText(data.getWaterName());

            devInfoLayout.setVisibility(View.VISIBLE);

            closeButton.setText("订单未结束,强制结束");

            orderState = 0;
        } else if (data.getUpStatusId().equals("1")) {
            // The hint is an HTML string resource, so Html.fromHtml turns its markup into styled
            // text.
            hintText.setText(Html.fromHtml(getResources().getString(R.string.bath_order_info_notice)));
            closeButton.setText("取消预约");
            orderState = 1;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bath_order_close_btn) {
            switch (orderState) {
                case 0:
                    //强制关闭
                    issueBooking();
                    break;

                case 1:
                    //取消预约
                    cancelBooking();
                    break;
            }
        }
    }

    /**
     * Sends the cancel request for the booking named by bookId in the current status. orderState
     * becomes 1 only after showOrderStatus has seen non-null data, so getData() is set when
     * onClick reaches this method.
     */
    private void cancelBooking() {
        showProgress();
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "canCelBathCode").newBuilder();
        urlBuilder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        urlBuilder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        urlBuilder.addQueryParameter("bookId", bathCodeStatus.getData().getBookId());
        // The login name and password go in one parameter joined by a comma, as "name,password";
        // all three requests use this format.
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder request = new Request.Builder();
        request.url(urlBuilder.build());
        request.get();

        final Call httpCall = httpClient.newCall(request.build());
        httpCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // OkHttp calls this on its own worker thread; the body is read here because
                // string() does blocking I/O, and only the parsed result is handled on the UI
                // thread.
                hideProgress();

                final String body = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CancelBathCodeResponse type;
                        try {
                            // Malformed JSON is caught and treated as null, so no toast appears
                            // and the screen stays open.
                            type = new Gson().fromJson(body, CancelBathCodeResponse.class);
                        } catch (JsonParseException e) {
                            type = null;
                        }
                        if (type != null) {
                            // "0" shows a success toast and closes 1200 ms later so the toast can
                            // be seen. "1" closes after the same delay without a toast. Any other
                            // code refetches the status so the screen shows the server's current
                            // state.
                            if (type.getCode().equals("0")) {
                                showToast("取消成功");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1200);
                            } else if (type.getCode().equals("1")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1200);
                            } else {
                                loadBathStatus();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure leaves the screen open, so the user can tap the button
                        // again.
                        showToast("网络异常，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * Force-ends a running order, sending its consumeDT with the user's groupId.
     */
    private void issueBooking() {
        showProgress();
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "issueBookingCode").newBuilder();
        urlBuilder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        urlBuilder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        urlBuilder.addQueryParameter("consumeDT", bathCodeStatus.getData().getConsumeDt());
        urlBuilder.addQueryParameter("groupID", String.valueOf(userInfo.groupId));
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder request = new Request.Builder();
        request.url(urlBuilder.build());
        request.get();

        final Call httpCall = httpClient.newCall(request.build());
        httpCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();

                final String body = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches below close the screen 1200 ms later, so the reply code
                        // does not change the outcome; only a null parse result keeps the screen
                        // open.
                        IssueBookingCodeResponse type = new Gson().fromJson(body, IssueBookingCodeResponse.class);
                        if (type != null) {
                            if (type.getCode().equals("0")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1200);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1200);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络异常，请稍后重试");
                    }
                });
            }
        });
    }

    /**
     * Fetches the current status with only the account, project, credential and client parameters,
     * without a booking id.
     */
    private void loadBathStatus() {
        showProgress();

        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "findBathStatus").newBuilder();
        urlBuilder.addQueryParameter("accId", String.valueOf(userInfo.accId));
        urlBuilder.addQueryParameter("prjId", String.valueOf(userInfo.prjId));
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);

        Request.Builder request = new Request.Builder();
        request.url(urlBuilder.build());
        request.get();

        final Call httpCall = httpClient.newCall(request.build());
        httpCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();

                final String body = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson parser = new Gson();
                        // The field is replaced before the checks, so a later cancel or force-end
                        // uses this reply even when it is not drawn.
                        bathCodeStatus = parser.fromJson(body, FindBathCodeStatusResponse.class);

                        if (bathCodeStatus != null && bathCodeStatus.getData() != null) {
                            // Code "0" redraws through showOrderStatus; any other code shows the
                            // server's message as a toast. A reply with null data does neither.
                            if (bathCodeStatus.getCode().equals("0")) {
                                showOrderStatus(bathCodeStatus);
                            } else {
                                showToast(bathCodeStatus.getMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other two requests, a failed fetch shows no toast, and the screen
                // keeps what it showed before.
                hideProgress();
            }
        });
    }
}
