/*
 * Lets the user pick a device by scanning a code or by searching, and shows the bound project when
 * one is stored. onCreate sets the layout, then showNoNetworkDialog binds every view field and
 * sets starting texts. Next, refreshBindState picks which of two panels is visible, and
 * setClickListeners wires the scan, search and state-image taps to other screens. All three steps
 * share the view fields, so they must run in that order.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.util.AppUtils;
import app.data.response.DeviceInfo;

public class OtherChoseActivity extends BaseActivity {
    private LinearLayout bindedLayout;
    private LinearLayout unbindLayout, rootLayout, searchLayout, scanLayout, secondScanLayout;

    private TextView scanNameView, unbindSearchView, unbindScanView, projectNameView, projectAddressView;
    private ImageView deviceStateImage;

    /**
     * Binds each view field and sets its starting text. refreshBindState and setClickListeners
     * dereference these fields, so calling either one first would throw a NullPointerException.
     */
    private void showNoNetworkDialog() {
        initTitleBar("");
        bindedLayout = (LinearLayout) findViewById(ViewIds.layout_binded);
        unbindLayout = (LinearLayout) findViewById(ViewIds.layout_unbind);
        rootLayout = (LinearLayout) findViewById(ViewIds.layout_root);

        searchLayout = (LinearLayout) findViewById(ViewIds.bath_chose_search);
        scanLayout = (LinearLayout) findViewById(ViewIds.bath_chose_scan);
        secondScanLayout = (LinearLayout) findViewById(ViewIds.bath_chose_scan2);

        deviceStateImage = (ImageView) findViewById(ViewIds.device_state_img);
        projectAddressView = (TextView) findViewById(ViewIds.project_address);
        projectNameView = (TextView) findViewById(ViewIds.project_name);
        scanNameView = (TextView) findViewById(ViewIds.chose_scan_name);
        unbindScanView = (TextView) findViewById(ViewIds.unbind_scan);
        unbindSearchView = (TextView) findViewById(ViewIds.unbind_search);

        scanNameView.setText("");
        unbindSearchView.setText("");
        unbindScanView.setText("");
    }

    /**
     * Reads the stored device record from the private adminInfo preferences. It runs only from
     * onCreate, so the panel shown reflects what was saved when this screen opened.
     */
    private void refreshBindState() {
        DeviceInfo info = AppUtils.getAdminInfo(getSharedPreferences("adminInfo", Context.MODE_PRIVATE));
        // A stored record means a device is bound: the bound panel replaces the unbind panel and
        // shows the project name and address. With no record, the unbind panel shows and the root
        // gets a background image; otherwise the background stays as the layout set it.
        if (info != null) {
            unbindLayout.setVisibility(View.GONE);
            bindedLayout.setVisibility(View.VISIBLE);

            projectNameView.setText(info.projectName);
            projectAddressView.setText(info.projectAddress);
        } else {
            bindedLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(ImageRes.chenjing_bg);
        }
    }

    private void setClickListeners() {
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //扫码
                Intent intent = new Intent(OtherChoseActivity.this, CaptureActivity.class);
                // Both scan entries start the same capture screen with capture_type set to the int
                // 4.
                intent.putExtra("capture_type", 4);
                startActivity(intent);
            }
        });
        secondScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //扫码
                Intent intent = new Intent(OtherChoseActivity.this, CaptureActivity.class);
                intent.putExtra("capture_type", 4);
                startActivity(intent);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherChoseActivity.this, SearchBratheDeviceActivity.class);
                // The type extra is sent as the string "4", not an int, so the receiving screen
                // has to read it with getStringExtra.
                intent.putExtra("type", "4");
                startActivity(intent);
            }
        });

        deviceStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherChoseActivity.this, OtherActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                // finish removes this screen, so going back from OtherActivity skips it.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_drink_chose);
        this.showNoNetworkDialog();
        refreshBindState();
        setClickListeners();
    }
}
