/*
 * Hosts the hall web page in a WebView whose view is built once and reused. Links that start with
 * JS_CALL_URL are commands from the page: their paramjson query is parsed into a map, and the
 * openNewWin action opens the Browser activity. Any other link loads in the same WebView. When the
 * page asks for a file, a picture-type selector lets the user choose the gallery or the camera.
 * The result is sent back through onActivityResult to the callback stored in
 * mUploadMessageForAndroid5. Cancelling or closing the selector sends null to that callback. The
 * host activity drives back navigation and reload through isWebCanBack, goBack and reload.
 */
package com.lanmenix.fragment;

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

/**
 * M3首页——大厅界面（加载web页面）
 */
public class HallFg extends Fragment implements PictureSelectTypeListener
        , OnPictureSelectorDismissListener, OnWebViewListener {

    /**
     * Key names read from the paramjson object of a command link.
     */
    private static final String ACTION = "action";
    private static final String PARAM_JSON = "paramjson";
    private static final String ACTION_OPEN_NEW_WIN = "openNewWin";
    private static final String URL = "URL";
    private static final String JS_CALL_URL = "com.lanmenix.h5call://?";//网页重定向的目标地址

    private View rootView;
    private WebView webView;
    private String webUrl;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;//接收返回的调用相机或图库得到的图片地址
    /**
     * Set when the camera is launched; onActivityResult uses it for any result that is not from
     * the gallery.
     */
    private Uri cameraUri;

    /**
     * 首次创建时初始化并加载大厅网页，此后复用已创建的rootView
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeping rootView lets the loaded page and its history survive when the fragment's view
        // is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_fg, container, false);
            webView = rootView.findViewById(R.id.main_fg_web_view);
            //M3首页
            webUrl = "http://hall.example/EIP/weixin/weui/home.html";
            Utility.printLog("webUrl = " + webUrl);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持打开新窗口
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);//移除缩放控制
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAllowFileAccess(true);
            webView.loadUrl(webUrl);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Utility.printLog("url = " + url);
                    if (url.startsWith(JS_CALL_URL)) {//操作
                        parseJsUrl(url);
                        return true;
                    } else {
                        // Other links load in this WebView and do not leave the app.
                        view.loadUrl(url);
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Clearing history on the home page stops back navigation from going further
                    // back, so isWebCanBack is false there.
                    if (view.getUrl().equals(webUrl)) {
                        view.clearHistory();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {

                    // The callback stays pending until onActivityResult or
                    // onPictureSelectorDismiss answers it. Each of them then clears it, so the
                    // callback is answered only once.
                    mUploadMessageForAndroid5 = filePathCallback;
                    PictureTypeSelector pictureTypeSelector = new PictureTypeSelector(getContext(), HallFg.this);
                    pictureTypeSelector.setOnPictureSelectorDismissListener(HallFg.this);
                    pictureTypeSelector.show();
                    // Returning true tells the WebView that the app handles this file request.
                    return true;
                }
            });
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no pending file request, results are ignored.
        if (mUploadMessageForAndroid5 == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            // Any request code other than 1002 is taken as a camera result.
            if (requestCode == 1002) {//图库
                if (data != null) {
                    uri = data.getData();
                }
            } else {//相机
                uri = cameraUri;
            }
            if (uri != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(null);
            }
        } else {
            mUploadMessageForAndroid5.onReceiveValue(null);
        }
        // Cleared so that a later dismiss or result does not answer the same request again.
        mUploadMessageForAndroid5 = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTypeChosen(int type) {
        if (type == 2) {//图库
            BitmapManager.choosePic(this);
        } else {//相机
            // If permission is not yet held, checkPermission asks for it, and
            // onRequestPermissionsResult opens the camera once it is granted.
            if(checkPermission()){
                cameraUri = BitmapManager.takePic(this);
            }
        }
    }

    /**
     * Returns false when the fragment has no context or while the permission request is pending.
     */
    private boolean checkPermission() {
        if (getContext() == null) {
            return false;
        }
        // Below Android 6 the camera permission is granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera opens only after a grant, and its Uri is kept for onActivityResult.
            cameraUri = BitmapManager.takePic(this);
        } else {
            Toast.makeText(getContext(), "相机权限被禁止", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 下面这些操作都是拼接h5网页的js事件，将要点击跳转到的链接包括参数拼接成进行传递，在Android端开启新的页面跳转
     *
     * @param url 目标链接地址
     */

    private void parseJsUrl(String url) {

        // Example: a paramjson of {"action":"openNewWin","URL":"…","showHead":"1"} becomes a
        // three-entry map and opens the Browser.
        Uri uri = Uri.parse(url);
        String paramJson = uri.getQueryParameter(PARAM_JSON);
        // A command link without paramjson is ignored.
        if (paramJson == null) {
            return;
        }
        try {
            HashMap<String, String> params = parseParams(paramJson);
            invokeWebMethod(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, String> parseParams(String paramJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(paramJson);
        Iterator<String> keys = jsonObject.keys();
        HashMap<String, String> params = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString gives a string for any non-null value, so the map keeps string values
            // only.
            String value = jsonObject.getString(key);
            params.put(key, value);
        }
        return params;
    }

    private void invokeWebMethod(HashMap<String, String> params) {
        String action = params.get(ACTION);
        // Comparing on the constant also handles a missing action; any action other than
        // openNewWin is ignored.
        if (ACTION_OPEN_NEW_WIN.equals(action)) {
            Intent intent = new Intent(getContext(), Browser.class);
            // URL and showHead are passed as strings, or as null when the page leaves them out.
            intent.putExtra(URL, params.get(URL));
            intent.putExtra("showHead", params.get("showHead"));
            startActivity(intent);
        }
    }

    /**
     * 判断webView是否还能返回，方便外部activity调用
     *
     * @return 是否能返回
     */
    public boolean isWebCanBack() {
        return webView.canGoBack();
    }

    /**
     * webView返回操作，方便外部activity调用
     */
    public void goBack() {
        webView.goBack();
    }

    /**
     * Loads the home URL afresh rather than reloading the current page, so this always returns to
     * the hall page.
     */
    public void reload() {
        webView.loadUrl(webUrl);
    }

    @Override
    public void onPictureSelectorDismiss() {
        // Answers a pending file request with null, so the page's request is closed even when no
        // picture was chosen.
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
    }
}
