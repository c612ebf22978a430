/*
 * Washing-machine hub built on the bath chooser layout, with its labels and image changed in
 * onCreate. Each onResume reloads the user's saved washer from preferences and shows either the
 * bound or the unbound layout. Clicks open the usage screen, the search or scan binding with
 * capture_type 6, or the reservation query.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import app.data.response.DeviceInfo;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.util.AppUtils;

/**
 * 洗衣: 用户绑定的洗衣机 ("user_washing"), 扫码或搜索绑定 (capture_type 6), 预约查询.
 */
public class WashingChosActivity extends BaseActivity implements View.OnClickListener {
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bath_chose);
        initTitleBar("洗衣");
        ((TextView) findViewById(ViewIds.bath_unbind_search)).setText("搜索洗衣");
        ((TextView) findViewById(ViewIds.bath_unbind_scan)).setText("扫码洗衣");
        ((TextView) findViewById(ViewIds.bath_chose_device_type_name)).setText("我的洗衣机");
        ((TextView) findViewById(ViewIds.bath_chose_search)).setText("搜索洗衣");
        ((TextView) findViewById(ViewIds.chose_scan_name)).setText("扫码洗衣");
        ((ImageView) findViewById(ViewIds.device_state_img)).setImageResource(ImageRes.washing_unconnect);
        // Search, scan and query each have two triggers, one in the bound layout and one in the
        // unbound layout; all seven views go to onClick.
        int[] clickable = {ViewIds.device_state_img, ViewIds.washing_chose_search, ViewIds.bath_chose_search_layout,
                ViewIds.washing_chose_scan, ViewIds.bath_chose_scan2, ViewIds.bath_chose_query, ViewIds.bath_chose_query2};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a washer bound through the search or scan screen shows up
        // when the user returns here.
        prefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        String json = prefs.getString("user_washing" + AppUtils.getUserKey(prefs), null);
        // No saved entry, or an empty one, means no washer is bound, and the unbound layout is
        // shown.
        deviceInfo = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, DeviceInfo.class).normalize();
        findViewById(ViewIds.layout_unbind).setVisibility(deviceInfo == null ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.layout_binded).setVisibility(deviceInfo == null ? View.GONE : View.VISIBLE);
        if (deviceInfo != null) {
            ((TextView) findViewById(ViewIds.project_name)).setText(deviceInfo.projectName);
            ((TextView) findViewById(ViewIds.project_address)).setText(deviceInfo.projectAddress);
        } else {
            ((LinearLayout) findViewById(ViewIds.layout_root)).setBackgroundResource(ImageRes.chenjing_bg);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == ViewIds.device_state_img) {
            // Opens the usage screen with the saved washer.
            intent = new Intent(this, EleUsingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceInfo", deviceInfo);
            intent.putExtras(bundle);
        } else if (id == ViewIds.washing_chose_search || id == ViewIds.bath_chose_search_layout) {
            intent = new Intent(this, SearchBratheDeviceActivity.class).putExtra("capture_type", 6);
        } else if (id == ViewIds.washing_chose_scan || id == ViewIds.bath_chose_scan2) {
            intent = new Intent(this, CaptureActivity.class).putExtra("capture_type", 6);
        } else {
            // Any other wired view, namely the two query views, opens the reservation query with
            // "yuyue" set to "洗衣".
            intent = new Intent(this, WashingQueryActivity.class).putExtra("yuyue", "洗衣");
        }
        startActivity(intent);
    }
}
