package com.lanmenix.scp50;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.lanmenix.popwindow.PictureTypePickerDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;

import app.pay.RefreshListener;
import app.pay.CountListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Web extends BaseActivity implements CountListener, RefreshListener {

    private WebView webView;
    /**
     * Read once in onCreate, before any upBrightness call changes it, so reBrightness can put the
     * window back to this value.
     */
    private float originalBrightness;
    /**
     * URL of the page most recently started, used to detect a navigation to the page already
     * showing.
     */
    private String currentPageUrl;
    /**
     * Pending callback from a page file input; each completion path hands it a value once and then
     * nulls it, because the WebView waits on it for that chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private PictureTypePickerDialog imagePicker;
    /**
     * Output URI of the last camera launch; the camera result (code 1001) is read from here, not
     * from the returned intent.
     */
    private Uri cameraUri;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);

        originalBrightness = getWindow().getAttributes().screenBrightness;

        webView = findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        Intent intent = getIntent();
        // May be null when the extra is missing; the title handler below then never sets a title.
        String url = intent.getStringExtra("Url");

        setTitleText("");

        AppHelper.ignore("url = " + url);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentPageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppHelper.ignore("loading = " + url);

                if (url.startsWith("com.lanmenix.h5call://?")) {
                    handleH5Call(url);
                    return true;
                }

                // A link to the page already showing is reloaded in place in this WebView.
                if (currentPageUrl != null && currentPageUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (url == null) {
                    return;
                }
                // Compares against the launch URL from the intent, not the current page, so a
                // title contained in that URL, such as the URL itself, leaves the header
                // unchanged.
                if (!url.contains(title)) {
                    setTitleText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Kept until onActivityResult, onRequestPermissionsResult, onRefresh or onDestroy
                // resolves it; returning true tells the WebView the chooser is handled here.
                Web.this.filePathCallback = filePathCallback;
                imagePicker.show();
                return true;
            }
        });

        // Both arguments are this activity; the listener set next receives the camera or gallery
        // choice in onNumberChanged.
        imagePicker = new PictureTypePickerDialog(Web.this, Web.this);
        imagePicker.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A chooser still pending when the activity is destroyed gets no files, so the page is not
        // left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scan and upload results arriving as new intents take the same dispatch path as activity
        // results.
        handleIntent(intent);
    }

    @Override
    public void finish() {
        // Back navigation inside the page comes first; closeWin calls super.finish() to bypass
        // this.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

    /**
     * 点击相机或本地按钮时
     */
    @Override
    public void onNumberChanged(int type) {
        // Type 1 is the camera; any other value opens the gallery picker under request code 1002.
        if (type == 1) {
            // Without permission a request is made instead, and the camera is launched later from
            // onRequestPermissionsResult.
            if (checkCameraPermission()) { // 确保有相机权限
                cameraUri = BitmapUtil.launchCamera(Web.this);
            }
        } else {
            BitmapUtil.pickImageFromActivity(Web.this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Uri result = null;
            switch (requestCode) {
                // Code 1 comes from openScanner; the result intent is relabelled so handleIntent
                // routes it to sendScanResult.
                case 1: // 扫描返回
                    data.setAction("openScan");
                    handleIntent(data);
                    return;
                case 1001: // 如果是相机返回
                    // The camera writes to the URI chosen at launch, so the result intent is not
                    // read here.
                    result = cameraUri;
                    break;
                case 1002: // 如果是文件选择返回
                    result = data.getData();
                    break;
            }

            // A file input waiting on a chooser takes the URI directly; otherwise the image was
            // asked for by the openUploadImg action and goes to the page as Base64. A null result
            // gives the chooser null, or makes sendPickedImage report a failed image.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result != null ? new Uri[]{result} : null);
                filePathCallback = null;
            } else {
                Intent intent = new Intent("openUploadImg");
                intent.putExtra("data", result);
                handleIntent(intent);
            }
        } else {
            // Cancelled results resolve a pending chooser with null.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    // 用户选择权限后的返回结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; the only permission this class requests is the
        // camera, so any grant launches it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraUri = BitmapUtil.launchCamera(Web.this);
        } else {
            // On denial the page gets code "2" with the camera permission message through
            // sendImgInfo, and any pending chooser is cancelled.
            sendToJs("2", "", getString(R.string.camera_permission), "sendImgInfo");
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reached through the RefreshListener interface; ends any pending chooser request with no
        // files.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Only the two actions set inside this class are handled; any other action is ignored.
        switch (action) {
            case "openScan":
                sendScanResult(intent);
                break;
            case "openUploadImg":
                sendPickedImage(intent);
                break;
        }
    }

    // 扫描成功
    private void sendScanResult(Intent result) {
        String code = "1";
        String data = result.getStringExtra("data");
        String msg = getString(R.string.scan_success);

        String json = buildResultJson(code, data, msg);
        if (json != null) {
            // Each % becomes %25 because a javascript: URL is percent-decoded before it runs,
            // which would otherwise alter percent signs in the scanned text.
            String jsCode = "javascript:native.sendScanInfo(" + json.replace("%", "%25") + ")";
            webView.loadUrl(jsCode);
        }
    }

    // 发送所选图片
    private void sendPickedImage(Intent data) {
        Uri imageUri = data.getParcelableExtra("data");
        // Null when the URI is null, unreadable or not an image, because decodeSampledBitmap
        // catches every exception.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(Web.this, imageUri);
        if (bitmap == null) { // 为空则失败
            String cd = "2";
            String content = "";
            String msg = getString(R.string.get_pic_failed);
            sendToJs(cd, content, msg, "sendImgInfo");
        } else { // 成功
            String cd = "1";
            String msg = getString(R.string.get_pic_success);
            // The JPEG is encoded with Base64.DEFAULT, which inserts line breaks; the JSON string
            // escapes them.
            String imageStr = Base64.encodeToString(BitmapUtil.bitmapToJpegBytes(bitmap), Base64.DEFAULT);
            sendToJs(cd, imageStr, msg, "sendImgInfo");
        }
    }

    // 检查相机权限
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 低于6.0直接跳过
            return true;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the scanner's code, but permission results arrive in
            // onRequestPermissionsResult, not onActivityResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    // 构建回调的json结构
    private String buildResultJson(String code, String data, String msg) {
        try {
            // Produces {"code":...,"msg":...,"data":...}; putting a null value removes its key, so
            // a scan with no data extra sends no data field. A null return makes callers send
            // nothing.
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // h5发来的动作指令
    private void handleAction(HashMap<String, String> result) {
        // Every value comes from parseParamJson as text, and a missing key reads as null.
        String action = result.get("action");

        if (action == null) {
            return;
        }

        switch (action) {
            case "openScan": // 扫描
                openScanner();
                break;
            case "getAppVersion": // 获取app版本
                reportAppVersion();
                break;
            case "closeWin": // 关闭
                // Calls super.finish() directly, so the page closes even when the WebView has
                // history.
                super.finish();
                break;
            case "setNativeHeadColor": // 设置背景颜色
                // Example: colorBg "FF0000" with colorText "1" gives a red status bar with dark
                // icons on 6.0 and above.
                String colorBg = result.get("colorBg");
                String colorText = result.get("colorText");
                setNativeHeadColor(colorBg, colorText);
                break;
            case "openUploadImg": // 上传图片
                // No file input is pending here, so the chosen image returns through the
                // openUploadImg intent path.
                imagePicker.show();
                break;
            case "upBrightness": // 修改亮度
                // Sets 0.8 of full brightness for this window only and keeps the screen on until
                // reBrightness.
                setScreenBrightness(0.8f);
                break;
            case "reBrightness": // 还原亮度
                setScreenBrightness(originalBrightness);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
    }

    // 处理h5回调
    private void handleH5Call(String url) {
        // The query value is decoded, e.g. ...?paramjson=%7B%22action%22%3A%22openScan%22%7D
        // yields {"action":"openScan"}; invalid JSON is logged and the call dropped.
        Uri uri = Uri.parse(url);
        String paramjson = uri.getQueryParameter("paramjson");
        try {
            HashMap<String, String> result = parseParamJson(paramjson);
            handleAction(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private HashMap<String, String> parseParamJson(String paramjson) throws JSONException {
        // Each top-level key is copied with its value read through getString.
        JSONObject json = new JSONObject(paramjson);
        Iterator<String> it = json.keys();
        HashMap<String, String> result = new HashMap<>();

        while (it.hasNext()) {
            String key = it.next();
            result.put(key, json.getString(key));
        }

        return result;
    }

    // 调用页面中的js回调方法
    private void sendToJs(String code, String data, String msg, String callback) {
        String json = buildResultJson(code, data, msg);
        if (json != null) {
            // The callback names a function on the page's native object, which the page must
            // define to receive the JSON.
            webView.loadUrl("javascript:native." + callback + "(" + json + ")");
        }
    }

    // 发送app版本
    private void reportAppVersion() {
        String cd = "1";
        // Fixed version string, not read from the installed package.
        String content = "5.1.21.1010";
        String msg = getString(R.string.get_version_success);
        sendToJs(cd, content, msg, "sendAppVersion");
    }

    // 设置屏幕亮度
    private void setScreenBrightness(float brightness) {
        Window window = getWindow();
        // Keep-screen-on is added with every brightness change and cleared only by reBrightness.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

    // 打开扫描页面
    private void openScanner() {
        Intent toScanner = new Intent(Web.this, Scan.class);
        toScanner.putExtra("data", 1);
        // Request code 1 brings the scan back through onActivityResult to sendScanResult.
        startActivityForResult(toScanner, 1);
    }

    public void setNativeHeadColor(String bgColor, String textColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
            // 设置状态栏颜色
            try {
                // bgColor is sent without the "#"; an invalid value is logged and the bar color
                // stays unchanged.
                window.setStatusBarColor(Color.parseColor("#" + bgColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0 以上
            Window window = getWindow();
            // textColor为"1"时使用深色状态栏图标
            View decorView = window.getDecorView();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Any textColor other than "1" passes 0, which clears every system UI visibility flag
            // on the decor view, not only the light-status-bar one.
            decorView.setSystemUiVisibility("1".equals(textColor) ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        }
    }
}
