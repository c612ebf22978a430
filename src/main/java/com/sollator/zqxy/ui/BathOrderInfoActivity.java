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
import app.drawable.common.AppUtils;
import app.data.response.CancelBathCodeResponse;
import app.data.response.FindBathCodeStatusResponse;
import app.data.response.IssueBookingCodeResponse;
import app.util.ScreenUtil;

import d.e.a.h_2;

import f.d0;
import f.f0;
import f.f_2;
import f.g_2;
import f.y;

import java.io.IOException;

public class BathOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderCode1Text, orderCode2Text, orderCode3Text, orderCode4Text,
            orderCode5Text, orderCode6Text, orderCode7Text, orderCode8Text;
    private View orderCode1Line, orderCode2Line, orderCode3Line, orderCode4Line,
            orderCode5Line, orderCode6Line, orderCode7Line, orderCode8Line;
    private TextView noticeText, orderTimeText;
    private TextView hintText;
    private LinearLayout devInfoLayout;
    private TextView devNumberText, devAddressText;
    private Button closeButton;
    private int orderState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_order_info);

        ScreenUtil.setStatusBarColor(this, getResources().getColor(R.color.base_color), 0);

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

        Typeface font = Typeface.createFromAsset(getAssets(),"fonnts/quzhixiaoyuan.ttf");
        orderCode1Text.setTypeface(font);
        orderCode2Text.setTypeface(font);
        orderCode3Text.setTypeface(font);
        orderCode4Text.setTypeface(font);
        orderCode5Text.setTypeface(font);
        orderCode6Text.setTypeface(font);
        orderCode7Text.setTypeface(font);
        orderCode8Text.setTypeface(font);

        if (turnFrom == 100) {
            loadBathStatus();
        } else {
            showOrderStatus(bathCodeStatus);
        }
    }

    //预约状态
    private FindBathCodeStatusResponse bathCodeStatus;
    private int turnFrom = 100;

    private void loadDrawableData() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.loadUserInfo(prefs);
        bathCodeStatus = (FindBathCodeStatusResponse) getIntent().getSerializableExtra("BATH_CODE_STATUS");
        turnFrom = getIntent().getIntExtra("TURN_FROM", 100);
    }

    private void showOrderStatus(FindBathCodeStatusResponse bathCodeStatus) {
        if (bathCodeStatus == null || bathCodeStatus.getData() == null) {
            return;
        }

        final FindBathCodeStatusResponse.FindBathCodeStatusData data = bathCodeStatus.getData();
        String codes = data.getCodes();
        if (codes.length() == 3) {
            orderCode6Text.setText(String.valueOf(codes.charAt(0)));
            orderCode7Text.setText(String.valueOf(codes.charAt(1)));
            orderCode8Text.setText(String.valueOf(codes.charAt(2)));
        }
        orderTimeText.setText(data.getOrderTime());
        if (data.getStatus().equals("0")) {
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
            devNumberText.setText(String.format("订单号：%s", data.getOrderNo()));
            devAddressText.setText(data.getDevAddress());

            devInfoLayout.setVisibility(View.VISIBLE);

            closeButton.setText("订单未结束,强制结束");

            orderState = 0;
        } else if (data.getStatus().equals("1")) {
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

    private void cancelBooking() {
        showProgress();
        y.a urlBuilder = y.l(AppUtils.baseUrl + "canCelBathCode").j();
        urlBuilder.a("accId", String.valueOf(userInfo.accId));
        urlBuilder.a("prjId", String.valueOf(userInfo.prjId));
        urlBuilder.a("bookId", bathCodeStatus.getData().getBookId());
        urlBuilder.a("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
        urlBuilder.a("phoneSystem", "Android");
        urlBuilder.a("version", AppConfig.ver);
        urlBuilder.a("secretToken", AppConfig.secretToken);

        d0.a request = new d0.a();
        request.k(urlBuilder.b());
        request.b();

        final f_2 httpCall = httpClient.v(request.a());
        httpCall.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {

                hideProgress();

                final String body = response.c().z();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CancelBathCodeResponse type = new h_2().k(body, CancelBathCodeResponse.class);
                        if (type != null) {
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
            public void b(f_2 call, IOException e) {
                hideProgress();
            }
        });
    }

    private void issueBooking() {
        showProgress();
        y.a urlBuilder = y.l(AppUtils.baseUrl + "issueBookingCode").j();
        urlBuilder.a("accId", String.valueOf(userInfo.accId));
        urlBuilder.a("prjId", String.valueOf(userInfo.prjId));
        urlBuilder.a("consumeDT", bathCodeStatus.getData().getOrderNo());
        urlBuilder.a("groupID", String.valueOf(userInfo.groupId));
        urlBuilder.a("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
        urlBuilder.a("phoneSystem", "Android");
        urlBuilder.a("version", AppConfig.ver);
        urlBuilder.a("secretToken", AppConfig.secretToken);

        d0.a request = new d0.a();
        request.k(urlBuilder.b());
        request.b();

        final f_2 httpCall = httpClient.v(request.a());
        httpCall.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                hideProgress();

                final String body = response.c().z();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IssueBookingCodeResponse type = new h_2().k(body, IssueBookingCodeResponse.class);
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
            public void b(f_2 call, IOException e) {
                hideProgress();
            }
        });
    }

    private void loadBathStatus() {
        showProgress();

        y.a urlBuilder = y.l(AppUtils.baseUrl + "findBathStatus").j();
        urlBuilder.a("accId", String.valueOf(userInfo.accId));
        urlBuilder.a("prjId", String.valueOf(userInfo.prjId));
        urlBuilder.a("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
        urlBuilder.a("phoneSystem", "Android");
        urlBuilder.a("version", AppConfig.ver);
        urlBuilder.a("secretToken", AppConfig.secretToken);

        d0.a request = new d0.a();
        request.k(urlBuilder.b());
        request.b();

        final f_2 httpCall = httpClient.v(request.a());
        httpCall.j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                hideProgress();

                final String body = response.c().z();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        h_2 parser = new h_2();
                        bathCodeStatus = parser.k(body, FindBathCodeStatusResponse.class);

                        if (bathCodeStatus != null && bathCodeStatus.getData() != null) {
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
            public void b(f_2 call, IOException e) {
                hideProgress();
            }
        });
    }
}
