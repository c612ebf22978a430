/*
 * Runs a recharge payment page in a WebView and turns its navigation into app results. The page
 * address comes from the intent's Url extra, or failing that from the stored
 * lanmenixPayByOtherType result. The WebViewClient catches the app's payment callback scheme to
 * show a success or failure page, and hands payment-app URL schemes to other apps. It also
 * remembers any redirect_url so onResume can load it when the user comes back. finish goes back
 * through the web history first, while onClick and update close the screen at once.
 */
package com.lanmenix.scp50;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;

import java.util.Observable;
import java.util.Observer;

public class OtherWayPay extends BaseActivity implements View.OnClickListener, Observer {

    private WebView webView;

    private AppHelper dataRequest;

    /**
     * Address taken from a redirect_url parameter. It is set in the WebViewClient and consumed
     * once in onResume.
     */
    private String redirectUrl;

    @Override
    public void finish() {
        // Back navigation steps through the page history before the activity closes.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.finish();
    }

    @Override
    public void onClick(View v) {
        // Calls the base finish directly so the close button skips the web history.
        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        dataRequest = new AppHelper(this);
        setTitleText(getString(R.string.recharge));

        webView = (WebView) findViewById(R.id.other_way_pay_web);

        dataRequest.showProgressDialog();

        String url = getIntent().getStringExtra("Url");

        if (url == null)
            url = dataRequest.getResultField("lanmenixPayByOtherType", "Url");

        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress dialog opened in onCreate closes when a page finishes loading.
                dataRequest.dismissProgressDialog();

                String title = view.getTitle();
                // The page title replaces the screen title unless it is part of the URL, so a
                // title that is just the address is not shown.
                if (title != null && !url.contains(title))
                    setTitleText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppHelper.ignore("url = " + url);

                // Returning true keeps the WebView from loading the callback address.
                if (url.startsWith("callback://lanmenixPayCallBack")) {
                    handlePayResult(url);
                    return true;
                }

                if (url.contains("&redirect_url=")) {
                    // For "P&redirect_url=R" the split gives two parts and R is stored. More than
                    // one occurrence gives three or more parts, and nothing is stored.
                    String[] splits = url.split("&redirect_url=");
                    if (splits.length == 2)
                        redirectUrl = splits[1];
                }

                // The redirect address is not loaded now; onResume loads it once the user returns
                // to this screen.
                if (url.equals(redirectUrl))
                    return true;

                // Payment-app schemes are opened with ACTION_VIEW, and a toast is shown when no
                // app handles them. In both cases the WebView does not load the address.
                if (url.startsWith("alipays") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        dataRequest.showToast("未安装支付宝");
                    }

                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        dataRequest.showToast("未安装微信");
                    }

                    return true;
                }

                // Any other address loads in the WebView as usual.
                return false;
            }
        });
    }

    private void handlePayResult(String url) {
        // Registered before the result page opens, so a later notification closes this screen
        // through update.
        CallbackObservable.getInstance().addObserver(this);

        String result = Uri.parse(url).getQueryParameter("trade_status");

        // Only trade_status TRADE_SUCCESS counts as success. A missing or other status opens the
        // failure page.
        if (result != null && result.equals("TRADE_SUCCESS"))
            dataRequest.openSuccessPage(getString(R.string.recharge_result),
                    getString(R.string.recharge_success));
        else
            dataRequest.openFailedPage(getString(R.string.recharge_result),
                    getString(R.string.recharge_failed));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loaded at most once, then cleared so later resumes do not reload it.
        if (redirectUrl != null) {
            webView.loadUrl(redirectUrl);
            redirectUrl = null;
        }
    }

    @Override
    protected void onDestroy() {
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Bypasses the overridden finish so the screen closes without stepping back through web
        // history.
        super.finish();
    }
}
