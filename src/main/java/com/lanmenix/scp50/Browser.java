package com.lanmenix.scp50;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmenix.smartandroid_standard.R;

/**
 * 内置浏览器：显示网页新窗口的地址（extra "URL"），
 * 或扫码得到的文字（extra "IDNo"，网址则直接打开）.
 */
public class Browser extends BaseActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        setTitleText("");

        Intent intent = getIntent();
        WebView webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another browser app.
        webView.setWebViewClient(new WebViewClient());

        String url = intent.getStringExtra("URL");
        String text = intent.getStringExtra("IDNo");
        if (url == null && text != null && text.matches("(?i)https?://.*")) {
            url = text;
        }
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // When neither extra is present, String.valueOf(null) makes the page show the word
            // "null".
            webView.loadDataWithBaseURL(null, TextUtils.htmlEncode(String.valueOf(text)),
                    "text/html", "UTF-8", null);
        }
    }
}
