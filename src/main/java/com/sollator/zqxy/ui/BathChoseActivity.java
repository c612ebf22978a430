/*
 * Runs the bath screen: from the adminInfo preferences it shows the bound project's name and
 * address or an unbound layout, then asks the getDevOrder service for the user's reservation. A
 * reply with status 4 is shown with a minute countdown driven by countdownHandler, which reloads
 * the order when time runs out; any other reply shows the query entries instead. Tapping the
 * device image looks the bound device up by MAC, stores it under two per-user keys and hands it to
 * AirUsingActivity. onCreate runs initViews before initData, because initData and the order
 * callbacks write into those views.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import app.util.AppUtils;
import app.data.response.DeviceInfo;
import app.drawable.model.OrderInfo;
import app.data.response.PayResultParams;
import app.drawable.AppConfig;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.greenrobot.eventbus.EventBus;

public class BathChoseActivity extends BaseActivity {
    /**
     * Bound device read from preferences in initData; null selects the unbound layout, and the
     * device-image click reads its mac.
     */
    private DeviceInfo adminInfo;

    /**
     * The order, query, scan and search views come in pairs (orderItem and orderItem2 and so on);
     * each order update changes both views of a pair together.
     */
    LinearLayout layoutUnbind;
    LinearLayout layoutBinded;
    LinearLayout queryLayout2;
    LinearLayout orderItem2;
    LinearLayout orderItem;
    LinearLayout queryLayout;
    LinearLayout scanLayout2;
    ImageView deviceStateImg;
    LinearLayout searchLayout;
    LinearLayout scanLayout;
    TextView projectName;
    TextView projectAddress;
    LinearLayout rootLayout;
    TextView yuyueAddress;
    TextView orderTime;
    TextView washingYuyueAddress2;
    TextView orderTime2;
    LinearLayout searchLayout2;

    /**
     * Non-null only after a reply with status 4 was parsed; the order item clicks do nothing while
     * it is set, and a non-status-4 reply or a failed device lookup sets it back to null.
     */
    private OrderInfo orderInfo;
    /**
     * Remaining reservation time in seconds, taken from the order and decremented by each
     * message-1 tick.
     */
    private int countdownSeconds;
    /**
     * Gates the overridden showProgress: with the initial 0 no spinner shows; the device-image
     * click sets 1, which this class never resets, so later order reloads also show it.
     */
    private int mode = 0; // 1：点击设备图片后才显示加载框

    /**
     * Message 1 is a one-second tick and message 2 reloads the order. Labels change only on whole
     * minutes: from 150 s loadOrder shows 2 minutes, the tick reaching 120 rewrites 2, then 60
     * shows 1 and 0 shows 0, and that last tick posts message 2 instead of another tick.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    countdownSeconds--;
                    if (countdownSeconds % 60 == 0) {
                        orderTime.setText((countdownSeconds / 60) + "分钟");
                        orderTime2.setText((countdownSeconds / 60) + "分钟");
                    }
                    // Reschedules itself while time remains; at zero it posts the reload and drops
                    // any tick still queued.
                    if (countdownSeconds > 0) {
                        Message rMsg = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(rMsg, 1000);
                    } else {
                        Message rMsg = countdownHandler.obtainMessage(2);
                        countdownHandler.sendMessage(rMsg);
                        countdownHandler.removeMessages(1);
                    }
                    break;

                case 2:
                    // Fetches the order again so the screen follows the server once the countdown
                    // ends; removing message 2 drops any duplicate reload still queued.
                    loadOrder();
                    countdownHandler.removeMessages(2);
                    break;
            }
        }
    };

    /**
     * Looks the device up by MAC through deviceInfo with a GET whose deviceID_List is fixed to 0,
     * with loginCode joining loginName and loginToken. It builds its own client with the same
     * timeouts and hostname check as BaseActivity's httpClient.
     */
    private void bindDevice(String deviceMac) {
        showProgress();
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "deviceInfo").newBuilder();
        urlBuilder.addQueryParameter("deviceID_List", "0");
        urlBuilder.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        urlBuilder.addQueryParameter("deviceMac_List", deviceMac);
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginToken));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(s, sslSession);
            }
        });
        OkHttpClient client = httpClientBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        orderItem2.setVisibility(View.GONE);
                        orderItem.setVisibility(View.GONE);
                        queryLayout.setVisibility(View.VISIBLE);
                        queryLayout2.setVisibility(View.VISIBLE);
                        orderInfo = null;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                // The body is read on the OkHttp thread, and only the finished string is passed to
                // the UI thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResultParams params = new Gson().fromJson(body, PayResultParams.class);
                        // Code "0" means success, with data holding a JSON array of devices; any
                        // other code, or a null or empty list, leaves the screen as it is.
                        if (params.code.equals("0")) {
                            Type tipsType = new TypeToken<ArrayList<DeviceInfo>>() {
                            }.getType();
                            ArrayList<DeviceInfo> brathDeviceInfos = (ArrayList<DeviceInfo>) new Gson().fromJson(params.data, tipsType);
                            if (brathDeviceInfos != null && brathDeviceInfos.size() > 0) {

                                // Only the first match is used; it is normalized and saved as JSON
                                // under both user_brathe and last_use_device plus the user key,
                                // with commit writing synchronously before the next screen starts.
                                DeviceInfo deviceInfo = brathDeviceInfos.get(0).normalize();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("user_brathe" + AppUtils.getUserKey(prefs), new Gson().toJson(deviceInfo));
                                editor.putString("last_use_device" + AppUtils.getUserKey(prefs), new Gson().toJson(deviceInfo));
                                editor.commit();

                                // The normalized device goes to AirUsingActivity as a Serializable
                                // extra named DeviceInfo, and finish removes this screen from the
                                // back stack.
                                Intent deviceIntent = new Intent(BathChoseActivity.this, AirUsingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("DeviceInfo", deviceInfo);
                                deviceIntent.putExtras(bundle);
                                startActivity(deviceIntent);
                                finish();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads prefs and userInfo before loadOrder, which needs accountId, projectId and the login
     * fields; the order is requested whether or not a device is bound.
     */
    private void initData() {
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        adminInfo = AppUtils.getAdminInfo(prefs);
        userInfo = AppUtils.getUserInfo(prefs);
        if (adminInfo != null) {
            layoutUnbind.setVisibility(View.GONE);
            layoutBinded.setVisibility(View.VISIBLE);
            projectName.setText(adminInfo.name);
            projectAddress.setText(adminInfo.address);
        } else {
            layoutUnbind.setVisibility(View.VISIBLE);
            layoutBinded.setVisibility(View.GONE);
            // The unbound layout also swaps the root background.
            rootLayout.setBackgroundResource(ImageRes.chenjing_bg);
        }
        loadOrder();
    }

    /**
     * Scan and search entries start CaptureActivity or SearchBratheDeviceActivity with
     * capture_type 4; the query and order entries open WashingQueryActivity with the same yuyue
     * extra.
     */
    private void bindListeners() {
        deviceStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 1;
                // Switches the spinner on before the lookup, so the showProgress call in
                // bindDevice is visible.
                bindDevice(adminInfo.mac);
            }
        });

        scanLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BathChoseActivity.this, CaptureActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BathChoseActivity.this, SearchBratheDeviceActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);
            }
        });

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BathChoseActivity.this, CaptureActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);
            }
        });

        // Opens the query screen only when no reservation is held.
        orderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo != null)
                    return;
                startActivity(new Intent(BathChoseActivity.this, WashingQueryActivity.class)
                        .putExtra("yuyue", "洗澡"));
            }
        });
        orderItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo != null)
                    return;
                startActivity(new Intent(BathChoseActivity.this, WashingQueryActivity.class)
                        .putExtra("yuyue", "洗澡"));
            }
        });
        queryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BathChoseActivity.this, WashingQueryActivity.class)
                        .putExtra("yuyue", "洗澡"));
            }
        });
        queryLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BathChoseActivity.this, WashingQueryActivity.class)
                        .putExtra("yuyue", "洗澡"));
            }
        });
        searchLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BathChoseActivity.this, SearchBratheDeviceActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the user's order for the account and project; a failure only hides the spinner and
     * leaves the views unchanged.
     */
    private void loadOrder() {
        showProgress();
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "getDevOrder").newBuilder();
        urlBuilder.addQueryParameter("AccID", String.valueOf(userInfo.accountId));
        urlBuilder.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginToken));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(s, sslSession);
            }
        });
        OkHttpClient client = httpClientBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 4 shows the reservation; any other reply restores the query
                        // entries and clears orderInfo.
                        orderInfo = new Gson().fromJson(body, OrderInfo.class);
                        if (orderInfo.getStatus() == 4) {
                            orderItem2.setVisibility(View.VISIBLE);
                            orderItem.setVisibility(View.VISIBLE);
                            queryLayout.setVisibility(View.GONE);
                            queryLayout2.setVisibility(View.GONE);
                            yuyueAddress.setText(orderInfo.getAddress());
                            washingYuyueAddress2.setText(orderInfo.getAddress());
                            // Minutes use integer division, so 150 remaining seconds show as 2 and
                            // 59 as 0.
                            orderTime.setText((orderInfo.getRemainingSeconds() / 60) + "分钟");
                            orderTime2.setText((orderInfo.getRemainingSeconds() / 60) + "分钟");
                            // A positive remainder starts the tick loop at once; zero or less
                            // hides the order items while the query entries stay hidden and
                            // orderInfo stays set.
                            countdownSeconds = orderInfo.getRemainingSeconds();
                            if (countdownSeconds > 0) {
                                Message msg = countdownHandler.obtainMessage(1);
                                countdownHandler.sendMessage(msg);
                            } else {
                                orderItem.setVisibility(View.GONE);
                                orderItem2.setVisibility(View.GONE);
                            }
                        } else {
                            orderItem2.setVisibility(View.GONE);
                            orderItem.setVisibility(View.GONE);
                            queryLayout.setVisibility(View.VISIBLE);
                            queryLayout2.setVisibility(View.VISIBLE);
                            orderInfo = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Called after setContentView in onCreate, since initTitleBar and each lookup need the
     * inflated layout.
     */
    private void initViews() {
        initTitleBar("洗澡");
        layoutUnbind = (LinearLayout) findViewById(ViewIds.layout_unbind);
        layoutBinded = (LinearLayout) findViewById(ViewIds.layout_binded);
        queryLayout2 = (LinearLayout) findViewById(ViewIds.bath_chose_query2);
        orderItem2 = (LinearLayout) findViewById(ViewIds.washing_order_item2);
        orderItem = (LinearLayout) findViewById(ViewIds.washing_order_item);
        queryLayout = (LinearLayout) findViewById(ViewIds.bath_chose_query);
        scanLayout2 = (LinearLayout) findViewById(ViewIds.bath_chose_scan2);
        deviceStateImg = (ImageView) findViewById(ViewIds.device_state_img);
        searchLayout = (LinearLayout) findViewById(ViewIds.washing_chose_search);
        scanLayout = (LinearLayout) findViewById(ViewIds.washing_chose_scan);
        projectName = (TextView) findViewById(ViewIds.project_name);
        projectAddress = (TextView) findViewById(ViewIds.project_address);
        rootLayout = (LinearLayout) findViewById(ViewIds.layout_root);
        yuyueAddress = (TextView) findViewById(ViewIds.washing_yuyue_address);
        orderTime = (TextView) findViewById(ViewIds.order_time);
        washingYuyueAddress2 = (TextView) findViewById(ViewIds.washing_yuyue_address2);
        orderTime2 = (TextView) findViewById(ViewIds.order_time2);
        searchLayout2 = (LinearLayout) findViewById(ViewIds.bath_chose_search_layout);
    }

    /**
     * Shows the base spinner only when mode is 1; hideProgress is not overridden, so hiding works
     * in either mode.
     */
    @Override
    public void showProgress() {
        if(mode == 1) {
            super.showProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must run
        // before initData writes into them.
        setContentView(LayoutRes.activity_bath_chose);

        initViews();
        initData();
        bindListeners();

        // Registration makes the inherited onUserEvent receive String events, including the last
        // sticky one at once.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Removing both message types stops a queued tick or reload from touching the views or
        // calling loadOrder after the screen is destroyed.
        countdownHandler.removeMessages(1);
        countdownHandler.removeMessages(2);
    }
}
