/*
 * Shows a payment web page whose address comes from the stored PathJump response, with a language
 * parameter appended. Links stay inside the WebView. The page title replaces the screen title when
 * it is meaningful, and back or finish first steps back through web history. The title bar's right
 * button opens PayHistory.
 */
package com.lanmenix.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmenix.interfaces.OnTitleButtonClickedListener;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

public class WebViewActivity extends Activity implements OnTitleButtonClickedListener {

    private WebView webView;
    private ServerRequest helper;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);
        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.payment));
        helper.setRightButton(R.drawable.pay_history, this);

        webView = (WebView) findViewById(R.id.web_view_page);

        // Dismissed in onPageFinished or onReceivedError, whichever comes first.
        helper.showProgress();

        String webUrl = helper.getValue("PathJump", "Url");
        // Appended with "&", so the stored Url must already contain a query string. The value is
        // "zh" when the "language" preference is true or unset, and "en" otherwise.
        webUrl += "&lang=" + getLanguageCode();

        ServerRequest.log("webUrl = " + webUrl);
        webView.loadUrl(webUrl);

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                helper.dismissProgress();
                String title = view.getTitle();

                // Skips an empty title and one that appears within the current URL, so an
                // address-like title does not replace the screen title.
                if (!title.equals("") && !view.getUrl().contains(title)) {
                    ServerRequest.log("title = " + title);
                    helper.setTitle(title);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Android 8.0 以下由本 WebView 自行加载
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                helper.dismissProgress();
            }
        });
    }

    private String getLanguageCode() {
        SharedPreferences reader = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDefaultLanguage = reader.getBoolean("language", true);
        if (isDefaultLanguage) return "zh";
        else return "en";
    }

    @Override
    public void onTitleButtonClicked() { //显示历史的点击事件
        Intent intent = new Intent(this, PayHistory.class);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Back navigation and any finish() call first move back in web history, and the activity
        // closes only when no history remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }
}
