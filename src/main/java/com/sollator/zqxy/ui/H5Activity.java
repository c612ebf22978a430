/*
 * Shows a web page in a WebView with JavaScript on. An explicit "url" extra wins; otherwise the
 * page is built from the service base address and the "h5_tag" extra, and title() names the screen
 * from the same tag so subclasses can override it.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.drawable.LayoutRes;
import app.drawable.R;
import app.util.AppUtils;

/**
 * 网页: h5_tag "cjwt" 常见问题, "lbssb" 找不到设备的帮助, "jhzf" 聚合支付 (地址在 "url"). 其余页面在服务地址下的
 * "h5/<tag>.html".
 */
public class H5Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_h5);
        String tag = getIntent().getStringExtra("h5_tag");
        initTitleBar(title(tag));
        logoutButton.setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no "url" and tag "cjwt" this loads baseUrl + "h5/cjwt.html"; a missing tag yields
        // "h5/null.html".
        webView.loadUrl(url != null ? url : AppUtils.baseUrl + "h5/" + tag + ".html");
    }

    protected String title(String tag) {
        // Comparing from the literal side avoids a null check: a null or unknown tag gets "帮助".
        return "cjwt".equals(tag) ? "常见问题" : "jhzf".equals(tag) ? "聚合支付" : "帮助";
    }
}
