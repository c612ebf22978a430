/*
 * Runs the same page-to-app bridge as the portal fragment, but always loads one fixed message page
 * and needs no account data. Links that start with the h5call prefix are parsed as JSON commands,
 * and openNewWin opens a Browser activity. Every other link is loaded in place. A file request
 * from the page is held as a callback while a PictureTypeSelector chooses album or camera. The
 * callback is answered once, from onActivityResult or the selector's dismissal, and then cleared.
 * Back and reload requests from the host reach the WebView through OnWebViewListener.
 */
package com.lanmenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmenix.interfaces.OnPictureSelectorDismissListener;
import com.lanmenix.interfaces.OnWebViewListener;
import com.lanmenix.interfaces.PictureSelectTypeListener;
import com.lanmenix.popwindow.PictureTypeSelector;
import com.lanmenix.scp50.Browser;
import com.lanmenix.scp50.R;
import com.lanmenix.util.BitmapManager;
import com.lanmenix.util.Utility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFg extends Fragment implements PictureSelectTypeListener,
        OnPictureSelectorDismissListener, OnWebViewListener {
    private WebView webView;
    private View rootView;
    private String webUrl;
    /**
     * Callback the page is waiting on for a chosen file. Each answering path sets it to null, so
     * the same request is not answered twice.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Camera output Uri, used for any OK result that is not request 1002.
     */
    private Uri cameraUri;

    // JS调用Native方法
    private static final String JS_CALL_URL = "com.lanmenix.h5call://?";
    /**
     * The value of this query parameter is a JSON object of string values that drives
     * invokeWebMethod.
     */
    private static final String PARAM_JSON = "paramjson"; // 参数json字符串变量
    private static final String ACTION = "action"; // 动作
    private static final String URL = "URL"; // URL

    private static final String ACTION_OPEN_NEW_WIN = "openNewWin"; // 打开新窗口

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and WebView are built only once and are reused when the fragment's view is
        // created again, which keeps the page state.
        if (rootView == null) {/* 防止重复创建视图 */
            rootView = inflater.inflate(R.layout.main_fg, container, false);

            webView = rootView.findViewById(R.id.main_fg_web_view);

            // Unlike the portal fragment, no user data goes into this address, so reload and
            // onPageFinished always compare against the same constant.
            webUrl = "http://service.campus.example/EIP/weixin/action.html";

            Utility.printLog("webUrl = " + webUrl);

            WebSettings websettings = webView.getSettings();
            websettings.setJavaScriptCanOpenWindowsAutomatically(true);
            websettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
            websettings.setJavaScriptEnabled(true);// 支持JavaScript
            websettings.setSupportZoom(true);// 设置放大缩小
            websettings.setBuiltInZoomControls(true);// 出现缩放工具
            websettings.setDisplayZoomControls(false);// 不显示缩放按钮
            websettings.setUseWideViewPort(true);// 自适应屏幕大小
	        websettings.setLoadWithOverviewMode(true);// 自适应屏幕大小
            websettings.setAllowFileAccess(true);// 支持文件读取
            webView.loadUrl(webUrl);// 加载地址
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Utility.printLog("url = " + url);
                    // Bridge links are consumed as commands. Other URLs are loaded into this same
                    // view, and true is returned so no external handler takes them.
                    if (url.startsWith(JS_CALL_URL)) {
                        parseJsUrl(url);
                        return true;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Clearing history on the start page means isWebCanBack reports false there.
                    if (view.getUrl().equals(webUrl)) {
                        view.clearHistory();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // A newer request replaces an older pending one without answering it.
                    mUploadMessageForAndroid5 = filePathCallback;

                    PictureTypeSelector typeSelector = new PictureTypeSelector(getContext(), MessageFg.this);
                    typeSelector.setOnPictureSelectorDismissListener(MessageFg.this);
                    typeSelector.show();
                    return true;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no pending chooser are ignored, and super is not called for them.
        if (mUploadMessageForAndroid5 == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri result;
            // 1002 takes the Uri from the returned Intent, or null if no Intent came back. Any
            // other code uses the stored camera Uri.
            if (requestCode == 1002) {/* 从相册选择 */
                result = (data == null ? null : data.getData());
            } else {
                result = cameraUri;
            }

            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(null);
            }
        } else {
            mUploadMessageForAndroid5.onReceiveValue(null);
        }
        // Cleared here so that onPictureSelectorDismiss later finds nothing to answer.
        mUploadMessageForAndroid5 = null;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTypeChosen(int which) {
        // 2 opens the album. Any other value needs the camera permission first.
        if (which == 2) {
            BitmapManager.choosePic(this);
        } else {
            if(checkPermission()) {
                cameraUri = BitmapManager.takePic(this);
            }
        }
    }

    /**
     * Gives false when there is no context or when a runtime camera request has just been started.
     * Gives true when no request is needed.
     */
    private boolean checkPermission(){
        if(getContext() == null) {
            return false;
        }
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            isGranted = true;

        } else {

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                //如果没有相机权限，就去申请相机权限，系统会弹出权限许可对话框
                isGranted=false;
            }
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first grant result decides. An empty array or a denial shows the toast and takes no
        // picture.
        if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
            cameraUri = BitmapManager.takePic(this);
        } else{
            Toast.makeText(getContext(),"相机权限被禁止",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Query parsing is done by Uri, so the JSON value arrives already URL-decoded. JSON errors are
     * only logged.
     */
    private void parseJsUrl(String url) {
        /* 解析url中的值 */
        Uri uri = Uri.parse(url);
        String paramJson = uri.getQueryParameter(PARAM_JSON);// 从uri里面得到参数json字符串"paramjson"的值
        if (paramJson == null) {
            return;
        }
        try {
			/* 解析url中的variables变量 */
            HashMap<String, String> paramMap = parseParams(paramJson);
            invokeWebMethod(paramMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each top-level value is read with getString. For example, a boolean true becomes the text
     * "true", and a JSON null becomes "null".
     */
    private HashMap<String, String> parseParams(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        String key;
        String value;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        while (iterator.hasNext()) {
            key = iterator.next();
            value = jsonObject.getString(key);
            paramsMap.put(key, value);
        }
        return paramsMap;
    }

    /* 执行网页请求的动作 */
    private void invokeWebMethod(HashMap<String, String> paramMap) {
        String action = paramMap.get(ACTION);
        // Only openNewWin starts an activity. URL and showHead are handed on as extras and may be
        // null.
        if (ACTION_OPEN_NEW_WIN.equals(action)) {
            Intent intent = new Intent(getContext(), Browser.class);
            intent.putExtra(URL, paramMap.get(URL));
            intent.putExtra("showHead", paramMap.get("showHead"));
            startActivity(intent);
        }
    }

    /* Implementation of OnWebViewListener */
    @Override
    public boolean isWebCanBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void reload() {
        // Goes back to the fixed start page rather than refreshing whatever page is shown.
        webView.loadUrl(webUrl);
    }

    @Override
    public void onPictureSelectorDismiss() {
        // Gives null to a chooser that is still waiting.
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
    }
}
