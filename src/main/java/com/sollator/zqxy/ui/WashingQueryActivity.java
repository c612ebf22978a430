/*
 * Shows the reservation list for one kind of appliance, chosen by the "yuyue" intent extra.
 * onCreate reads the signed-in user from the "adminInfo" preferences, sets up the list adapter and
 * then calls load, which asks the "findAppointment" service for that kind. The answer arrives on
 * an OkHttp worker thread and is parsed there; only the view updates are posted back to the UI
 * thread. userInfo, adapter and emptyText must be set before load runs, because the request and
 * its callback read all three.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

import app.adapter2.AppointmentAdapter;
import app.core.base.model.AppointmentItem;
import app.data.response.BaseResponse;
import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.R;
import app.util.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 预约查询: "yuyue" 洗澡 / 洗衣; 列出该类设备的空闲与占用 ("findAppointment").
 */
public class WashingQueryActivity extends BaseActivity {
    private AppointmentAdapter adapter;
    private TextView emptyText;

    /** "findAppointment" 应答. */
    static class AppointmentListResponse extends BaseResponse {
        /**
         * Filled by Gson from the answer's list field, and null when the JSON has no such field.
         */
        List<AppointmentItem> list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search_device);
        // This one value feeds the title, the adapter's view type (only "洗衣" gives 1; anything
        // else, null included, gives 0) and the type query parameter.
        String kind = getIntent().getStringExtra("yuyue");
        initTitleBar(kind + "预约查询");
        logoutButton.setVisibility(View.GONE);
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // view type 0 水表 (洗澡), 1 洗衣
        adapter = new AppointmentAdapter(this, "洗衣".equals(kind) ? 1 : 0);
        ((ListView) findViewById(R.id.device_list)).setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.empty_txt);
        load(kind);
    }

    private void load(String kind) {
        showProgress();
        HttpUrl.Builder urlBuilder = HttpUrl.get(AppUtils.baseUrl + "findAppointment").newBuilder();
        urlBuilder.addQueryParameter("AccID", String.valueOf(userInfo.accountId));
        urlBuilder.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        urlBuilder.addQueryParameter("type", kind);
        // loginCode joins name and token with a comma, so name "a" and token "t" give "a,t".
        urlBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.loginName, userInfo.loginToken));
        urlBuilder.addQueryParameter("phoneSystem", "Android");
        urlBuilder.addQueryParameter("version", AppConfig.versionName);
        urlBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        httpClient.newCall(new Request.Builder().url(urlBuilder.build()).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                stopProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WashingQueryActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stopProgress();
                AppointmentListResponse parsed = null;
                try {
                    // A non-2xx answer is not parsed, so parsed stays null and the UI runnable
                    // changes nothing.
                    if (response.isSuccessful()) {
                        parsed = new Gson().fromJson(response.body().string(), AppointmentListResponse.class);
                    }
                } catch (JsonParseException e) {
                    parsed = null;
                }
                final AppointmentListResponse result = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code "0" with at least one item replaces the adapter's rows and hides
                        // the empty text. Code "0" with an empty or missing list falls through
                        // both branches and leaves the views as they were.
                        if (result != null && "0".equals(result.getCode()) && result.list != null && !result.list.isEmpty()) {
                            emptyText.setVisibility(View.GONE);
                            adapter.setItems(result.list);
                        } else if (result != null && "7".equals(result.getCode())) {
                            // Code "7" passes the server's message to AppUtils.showLoginExpired,
                            // together with this screen's prefs and tipsDialog. Any other code is
                            // ignored.
                            AppUtils.showLoginExpired(WashingQueryActivity.this, prefs, tipsDialog, result.getMessage());
                        }
                    }
                });
            }
        });
    }
}
