/*
 * Runs a camera barcode scanner for a card and passes the decoded text to CardBindLoadingActivity
 * as CARD_SN, along with the IS_REPLACE extra it was started with. onCreate configures the
 * ScannerView, sets up the flash toggle, reads the stored user record and requests camera and
 * fine-location permission if either is missing. The scanner view is paused and resumed with the
 * activity. lastResult records whether a scan has completed, so Back can restart the preview
 * instead of leaving the screen.
 */
package com.sollator.zqxy.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.sollator.jxing.OnScannerCompletionListener;
import com.sollator.jxing.ScannerView;
import com.sollator.zqxy.widget.TipsDialog;

import app.drawable.ColorRes;
import app.drawable.DrawableRes;
import app.drawable.LayoutRes;
import app.drawable.SoundRes;
import app.drawable.ViewIds;
import app.util.AppUtils;
import app.util.ScreenUtil;

/**
 * 功能：扫描界面
 */
public class CardScanActivity extends BaseActivity implements OnScannerCompletionListener {

    private ScannerView scannerView; //扫描控件
    /**
     * Null while scanning. While it is non-null, the Back key restarts the preview instead of
     * closing the screen.
     */
    private Result lastResult;
    private SharedPreferences prefs2;
    private ImageView flashImage;
    /**
     * Its parity sets the light: even means off, odd means on.
     */
    private int flashClickCount = 0; //手电机被点击的次数

    /**
     * 初始化扫描仪
     */
    private void initScanner() {
        scannerView = (ScannerView) findViewById(ViewIds.capture_preview);
        scannerView.setOnScannerCompletionListener(this);
        scannerView.setMediaResId(SoundRes.beep);//扫描成功后的声音
        // Frame is 240 by 240, placed 120 from the top, with 25-long corner marks. Full-screen
        // scanning is off, so only this frame area is scanned.
        scannerView.setLaserFrameSize(240, 240);//扫描框的宽和高[自己是程序中写]
        scannerView.isShowResThumbnail(true);//是否显示扫描成功后的缩略图
        scannerView.isScanFullScreen(false);//是否全屏扫描
        scannerView.isHideLaserFrame(false);//是否影藏扫描框
        scannerView.setLaserFrameTopMargin(120);//扫描框距离顶部[自己是程序中写]
        scannerView.setLaserFrameCornerLength(25);//设置4角线的宽和高
        scannerView.setLaserLineResId(DrawableRes.scan_line);//线图
    }

    /**
     * 是否进行更换操作
     */
    private void readReplaceExtra() {
        int isReplace = this.getIntent().getIntExtra("IS_REPLACE", 0);
    }

    /**
     * 设置扫描内容为空
     */
    private void clearResult() {
        lastResult = null;
    }

    /**
     * 申请相机和定位权限
     */
    private void showNoNetworkDialog() {
        List<String> needed = new ArrayList<>();
        //检查是否有权限
        if (ContextCompat.checkSelfPermission(CardScanActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // Camera and location are each included only when not yet granted, and are asked
            // for together with request code 60.
            needed.add("android.permission.CAMERA");
        }
        //定位权限
        if (ContextCompat.checkSelfPermission(CardScanActivity.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The request is made only when at least one permission is still missing. Result code 60
        // identifies it.
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(CardScanActivity.this, needed.toArray(new String[0]), 60);
        }
    }

    /**
     * Restarts the preview after the given delay and clears lastResult, so a later Back leaves the
     * screen again.
     */
    private void restartScanDelayed(long delayMS) {
        scannerView.restartPreviewAfterDelay(delayMS);
        clearResult();
    }

    private void toggleFlash() {
        // Example: the count starts at 0 (off), the first tap makes it 1 (on), and the second
        // makes it 2 (off again). The icon's selected state follows the light.
        switch (flashClickCount % 2) {
            case 0:
                flashImage.setSelected(false);
                scannerView.toggleLight(false);
                break;
            case 1:
                flashImage.setSelected(true);
                scannerView.toggleLight(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CardScanActivity.this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_capture);
        ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);
        initTitleBar("绑卡设置");
        // logoutButton comes from the base class and is hidden on this screen.
        logoutButton.setVisibility(View.GONE);
        TipsDialog.init(this);
        initScanner();
        RelativeLayout decodeFinishRelativeLayout = (RelativeLayout) findViewById(ViewIds.decode_show_deal);
        flashImage = (ImageView) findViewById(ViewIds.flash_img);
        // The first call, with a count of 0, starts the light off and the icon unselected.
        toggleFlash();
        flashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ++flashClickCount;
                toggleFlash();
            }
        });
        readReplaceExtra();
        prefs2 = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        AppUtils.getUserInfo(prefs2);
        //申请相机和定位权限
        showNoNetworkDialog();

    }

    /** 扫到的卡号交给绑卡页面 (IS_REPLACE 照传). */
    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // finish right after starting the bind screen removes the scanner from the back stack, so
        // Back from the bind screen does not return here.
        lastResult = rawResult;
        Intent intent = new Intent(this, CardBindLoadingActivity.class);
        intent.putExtra("CARD_SN", rawResult.getText());
        intent.putExtra("IS_REPLACE", getIntent().getIntExtra("IS_REPLACE", 0));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a result is held, Back is consumed and the preview restarts at once. Otherwise
        // default handling reaches onBackPressed, which finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastResult != null) {
                restartScanDelayed(0L);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The scanner view is paused before the activity and resumed in onResume before super,
        // keeping the two in step.
        scannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        scannerView.onResume();
        // Resume the scan.
        clearResult();
        super.onResume();
    }


}
