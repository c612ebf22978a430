/*
 * Scanner screen: ScannerView decodes a code and calls onScannerCompletion, which takes a MAC from
 * the text and passes it to onDeviceScanned. Here that method binds the device through
 * SearchBratheDeviceActivity using the capture_type extra, and subclasses override it to do
 * something else. The camera preview follows the activity lifecycle through onResume and onPause.
 */
package com.sollator.zqxy.zxing.zxing.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.sollator.jxing.OnScannerCompletionListener;
import com.sollator.jxing.ScannerView;
import com.sollator.zqxy.ui.BaseActivity;
import com.sollator.zqxy.ui.SearchBratheDeviceActivity;

import app.drawable.DrawableRes;
import app.drawable.LayoutRes;
import app.drawable.SoundRes;
import app.drawable.ViewIds;
import app.util.AppUtils;

/**
 * 扫设备上的二维码 (设备的 MAC, 或带 mac 参数的网址), 绑定并打开使用页面.
 * capture_type: 4 洗澡, 5 饮水, 6 洗衣, 7 吹风机, 255 其他.
 */
public class CaptureActivity extends BaseActivity implements OnScannerCompletionListener {
    protected ScannerView scannerView;
    protected int captureType;
    private boolean light;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_capture);
        // A missing capture_type extra gives 255.
        captureType = getIntent().getIntExtra("capture_type", 255);
        initTitleBar("扫一扫");
        logoutButton.setVisibility(View.GONE);
        prefs = getSharedPreferences("adminInfo", MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        scannerView = (ScannerView) findViewById(ViewIds.capture_preview);
        scannerView.setOnScannerCompletionListener(this);
        scannerView.setMediaResId(SoundRes.beep);
        scannerView.setLaserFrameSize(240, 240);
        scannerView.setLaserFrameTopMargin(120);
        scannerView.setLaserFrameCornerLength(25);
        scannerView.setLaserLineResId(DrawableRes.scan_line);
        final ImageView flash = (ImageView) findViewById(ViewIds.flash_img);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch state is kept only in this flag, and the icon and the light are
                // switched together from it.
                light = !light;
                flash.setSelected(light);
                scannerView.toggleLight(light);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.onResume();
    }

    @Override
    protected void onPause() {
        scannerView.onPause();
        super.onPause();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        String text = rawResult.getText().trim();
        Uri uri = Uri.parse(text);
        // getQueryParameter throws on an opaque URI, so isHierarchical is checked first. A bare
        // MAC with colons parses with a scheme and no slash, so it is opaque and the whole text is
        // used. A text with a mac query parameter gives that parameter's value.
        String mac = uri.isHierarchical() && uri.getQueryParameter("mac") != null ? uri.getQueryParameter("mac") : text;
        onDeviceScanned(mac);
    }

    /** The device's MAC from the code. */
    protected void onDeviceScanned(String mac) {
        SearchBratheDeviceActivity.bindDevice(this, mac, captureType);
    }
}
