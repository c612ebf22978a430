/*
 * Hosts a web page whose address comes from the server and bridges that page to native features.
 * onResume starts loadFunctionList on a background thread while no page URL is known.
 * handleLoadResult then loads the returned URL on the UI thread, or shows the error message. The
 * page calls native code by navigating to a com.lanmenix.h5call URL whose paramjson query is
 * turned into a map for dispatchH5Action, and native code answers by loading
 * javascript:native.<method>(json) built from buildJsonResult. Scanner, camera, gallery and
 * file-chooser results come back through onActivityResult and dispatchIntent, while
 * filePathCallback holds a pending chooser request that each answering path completes and then
 * clears.
 */
package com.lanmenix.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pay.CountListener;
import app.pay.RefreshListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.PictureTypePickerDialog;
import com.lanmenix.scp50.Scan;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.RequestSender;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebFragment extends Fragment implements CountListener, View.OnClickListener, RefreshListener {
    /**
     * Window brightness captured when the view is first built; setScreenBrightness treats this
     * exact value as a restore and drops keep-screen-on for it.
     */
    private float savedBrightness;
    /**
     * Output URI returned by BitmapUtil when the camera is launched; onActivityResult uses it for
     * request code 1001 instead of reading the result Intent.
     */
    private Uri cameraImageUri;
    private Activity activity;
    private WebView webView;
    private View rootView;
    private TextView titleText;
    private AppHelper helper;
    private PictureTypePickerDialog uploadDialog;
    /**
     * Pending callback from onShowFileChooser; each path that answers it sets it back to null, so
     * it is answered only once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * URL returned by the server list request; while it is null, onResume retries the request and
     * onReceivedTitle skips title updates.
     */
    private String currentUrl;
    /**
     * URL of the most recently started page, compared against new navigations in
     * shouldOverrideUrlLoading.
     */
    private String lastUrl;

    //下面是前端相关

    //执行JS函数
    private void callJs(String code, String data, String msg, String methodName) {
        // Wraps the arguments as {code,msg,data} JSON and calls native.<methodName> in the page;
        // if the JSON cannot be built, nothing is sent.
        String str = buildJsonResult(code, data, msg);
        if (str != null) {
            webView.loadUrl("javascript:native." + methodName + "(" + str + ")");
        }
    }

    //获取APP版本号
    private void sendAppVersion() {
        callJs("1", "5.1.21.1010", getString(R.string.get_version_success), "sendAppVersion");
    }

    //设置屏幕亮度
    private void setScreenBrightness(float brightness) {
        Window window = activity.getWindow();
        // Passing savedBrightness means restore, so keep-screen-on is cleared; any other level,
        // such as the 0.8 from upBrightness, keeps the screen on while it applies.
        if (brightness == savedBrightness) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

    //打开扫描二维码
    private void openScanner() {
        Intent intent = new Intent(getContext(), Scan.class);
        intent.putExtra("data", 1);
        // Request code 1 brings the scanner's result back through onActivityResult, which tags it
        // openScan and routes it to sendScanInfo.
        startActivityForResult(intent, 1);
    }

    //内部分发
    private void dispatchIntent(Intent intent) {
        // Routes by action string: scanner results are tagged openScan in onActivityResult and
        // image results are built with action openUploadImg; missing or other actions are ignored.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "openScan":
                sendScanInfo(intent);
                break;
            case "openUploadImg":
                sendImageInfo(intent);
                break;
        }
    }

    //检测相机权限
    private boolean checkCameraPermission() {
        // Below API 23 the permission is granted at install, so it counts as held; otherwise a
        // missing grant starts a request and returns false, and the camera is then launched from
        // onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    //加载h5的返回的信息
    private void handleLoadResult(final String result) {
        // A null result from a failed request leaves currentUrl null, so the next onResume tries
        // again.
        if (result == null) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject(result);
            final int code = jsonObject.getInt("code");
            // Parsing happens on the loader thread, but the WebView and toast are touched only
            // inside runOnUiThread; code 1 means data holds the page URL, any other code shows
            // msg.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (code == 1) {
                            currentUrl = jsonObject.getString("data");
                            AppHelper.ignore("url = " + currentUrl);
                            webView.loadUrl(currentUrl);
                        } else {
                            helper.showToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //加载h5的地址
    private void loadFunctionList() {
        // The HTTP request runs off the main thread; handleLoadResult hops back to the UI thread
        // for the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = DataAccess.getServerAddress();
                address += "/h5/h5FunctionList?JumpMod=bill";
                address += "&AccNum=" + DataAccess.getAccNum();
                address += "&PerCode=" + helper.getResultField("GetAccInfo", "PersonID");
                address += "&Epid=" + DataAccess.getDefaultEpID();
                // The query carries values from DataAccess and the cached GetAccInfo result, with
                // CardEpId fixed at 0.
                address += "&CardEpId=0";
                String result = RequestSender.httpGet(address);
                handleLoadResult(result);
            }
        }).start();
    }

    //组装返回给H5的JSON结果
    private String buildJsonResult(String code, String body, String message) {
        // Every value is stored as a string, so the page sees code as "1", not 1; a null body or
        // message makes put drop that key instead of storing null.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("msg", message);
            jsonObject.put("data", body);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //h5分发
    private void dispatchH5Action(HashMap<String, String> map) {
        // Each action maps to one native feature; results, where there are any, reach the page
        // later through callJs, and unknown actions are ignored.
        String action = map.get("action");
        if (action == null) {
            return;
        }
        switch (action) {
            case "getAppVersion":
                sendAppVersion();
                break;
            case "setNativeHeadColor":
                setStatusBarColor(map.get("colorBg"), map.get("colorText"));
                break;
            case "openScan":
                openScanner();
                break;
            case "reBrightness":
                setScreenBrightness(savedBrightness);
                break;
            case "upBrightness":
                setScreenBrightness(0.8f);
                break;
            case "openUploadImg":
                // Opens the picker with no filePathCallback set, so the chosen image returns to
                // the page as base64 through sendImageInfo rather than to a file input.
                uploadDialog.show();
                break;
        }
    }

    //将图片发送给H5
    private void sendImageInfo(Intent intent) {
        Uri uri = intent.getParcelableExtra("data");
        // The image is decoded downsampled, re-encoded as JPEG and sent as base64 text; a null
        // bitmap, for example from a null URI, reports code 2 instead.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(getContext(), uri);
        if (bitmap == null) {
            callJs("2", "", getString(R.string.get_pic_failed), "sendImgInfo");
        } else {
            String body = Base64.encodeToString(BitmapUtil.bitmapToJpegBytes(bitmap), Base64.DEFAULT);
            callJs("1", body, getString(R.string.get_pic_success), "sendImgInfo");
        }
    }

    //发送扫描的二维码给H5
    private void sendScanInfo(Intent intent) {
        String body = intent.getStringExtra("data");
        String str = buildJsonResult("1", body, getString(R.string.scan_success));
        if (str != null) {
            // loadUrl decodes percent escapes in javascript: URLs, so each literal % in the
            // scanned text is written as %25 to arrive unchanged.
            webView.loadUrl("javascript:native.sendScanInfo(" + str.replace("%", "%25") + ")");
        }
    }

    //处理h5呼叫
    private void handleH5Call(String url) {
        Uri uri = Uri.parse(url);
        String paramJson = uri.getQueryParameter("paramjson");
        if (paramJson == null) {
            return;
        }
        try {
            dispatchH5Action(parseParams(paramJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //提取远程代码的所有传入参数
    private HashMap<String, String> parseParams(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        HashMap<String, String> targetMap = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // getString turns non-string values into their text, so a number such as 5 arrives in
            // the map as "5".
            targetMap.put(key, jsonObject.getString(key));
        }
        return targetMap;
    }

    //点击标题返回键返回上一级
    @Override
    public void onClick(View view) {
        // Steps back in WebView history; the button is visible only when canGoBack was true after
        // the last page finished.
        webView.goBack();
    }

    //设置页面标题
    public void setTitle(String title) {
        titleText.setText(title);
    }

    //设置状态栏颜色
    public void setStatusBarColor(String color, String textcolor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                // color is hex without '#', e.g. "FF0000" gives red; a null or unparsable value
                // throws, is caught, and leaves the old color.
                window.setStatusBarColor(Color.parseColor("#" + color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // textcolor "1" switches to dark status bar icons; any other value resets the
                // system UI flags to visible.
                decorView.setSystemUiVisibility("1".equals(textcolor) ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    //照片选取来源
    @Override
    public void onNumberChanged(int number) {
        // Picker callback: 1 means camera and any other value opens the gallery; without camera
        // permission the launch waits for onRequestPermissionsResult.
        if (number == 1) {
            if (checkCameraPermission()) {
                cameraImageUri = BitmapUtil.launchCameraFromFragment(this);
            }
        } else {
            BitmapUtil.pickImageFromFragment(this);
        }
    }

    //照片选取返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the scanner; for the image codes the URI goes to a waiting file chooser if
        // one exists, otherwise to the page through sendImageInfo. A result that is not OK only
        // cancels a pending chooser.
        if (resultCode == Activity.RESULT_OK) {
            Uri[] uris = null;
            Uri uri = null;
            switch (requestCode) {
                case 1: //扫描返回
                    data.setAction("openScan");
                    dispatchIntent(data);
                    return;
                case 1001:
                    uri = cameraImageUri;
                    break;
                case 1002:
                    uri = data.getData();
                    break;
            }
            if (filePathCallback != null) {
                // An unrecognised request code leaves uri null, which is passed to the WebView as
                // no selection.
                uris = uri != null ? new Uri[]{uri} : null;
                filePathCallback.onReceiveValue(uris);
                filePathCallback = null;
            } else {
                Intent subIntent = new Intent("openUploadImg");
                subIntent.putExtra("data", uri);
                dispatchIntent(subIntent);
            }
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    //Fragment的onCreate函数
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so the window calls in later methods use the hosting activity.
        activity = getActivity();
    }

    //Fragment的onCreateView函数
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are built only once; when the view is recreated, the same rootView and WebView are
        // returned with their loaded page.
        if (rootView == null) {
            helper = new AppHelper(getContext());
            rootView = inflater.inflate(R.layout.web, container, false);
            Window window = activity.getWindow();
            // Captured before any change, so reBrightness can restore it.
            savedBrightness = window.getAttributes().screenBrightness;
            webView = rootView.findViewById(R.id.web_view);
            final ImageButton backButton = rootView.findViewById(R.id.title_back);
            titleText = rootView.findViewById(R.id.title_text);
            WebSettings webSettings = webView.getSettings();
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // JavaScript must be enabled for the native.* calls injected through loadUrl.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.INVISIBLE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    int visibility = H5WebFragment.this.webView.canGoBack() ? View.VISIBLE : View.INVISIBLE;
                    backButton.setVisibility(visibility);
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    lastUrl = s;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    AppHelper.ignore("loading = " + s);
                    // Bridge URLs are handled natively and never loaded as pages.
                    if (s.startsWith("com.lanmenix.h5call://?")) {
                        handleH5Call(s);
                        return true;
                    } else if (lastUrl != null && lastUrl.equals(s)) {
                        webView.loadUrl(s);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, s);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String s) {
                    super.onReceivedTitle(webView, s);
                    // Titles are ignored until a server URL is known, and a title contained in
                    // currentUrl, such as the address itself, is not shown.
                    if (currentUrl == null) {
                        return;
                    }
                    if (!currentUrl.contains(s)) {
                        setTitle(s);
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // Keeps the callback for onActivityResult; returning true tells the WebView
                    // the app will answer it.
                    H5WebFragment.this.filePathCallback = filePathCallback;
                    uploadDialog.show();
                    return true;
                }
            });
            uploadDialog = new PictureTypePickerDialog(getContext(), this);
            uploadDialog.setListener(this);
        }
        return rootView;
    }

    //请求相机权限后回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only CAMERA is requested; on denial, a waiting
        // chooser is cancelled and the page gets code 2.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraImageUri = BitmapUtil.launchCameraFromFragment(this);
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            callJs("2", "", getString(R.string.camera_permission), "sendImgInfo");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the page-list request on each resume until a URL has been received.
        if (currentUrl == null) {
            loadFunctionList();
        }
    }

    @Override
    public void onRefresh() {
        // Cancels any waiting file chooser so the page is not left with an unanswered request.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}
