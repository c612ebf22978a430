/*
 * Shows the result of a WeChat payment. On creation it builds the WeChat API object using an app
 * id read through ServerRequest, then passes the launching intent to the SDK, which calls onResp
 * with the outcome. Later intents sent to the same instance go through onNewIntent and are handled
 * the same way. The back key and both back controls hand the activity to the shared
 * CallbackObservable, and onCancel closes the page.
 */
package com.lanmenix.smartandroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.pay.CancelListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements View.OnClickListener, CancelListener, IWXAPIEventHandler {
    private IWXAPI wxApi;
    private TextView resultText;

    /**
     * 加载图片并设置其边界
     *
     * @methodName loadDrawable
     */
    private Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);

        // Bounds are set to the minimum size because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws a drawable at whatever bounds it already has.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * 绑定相关控件到相关属性
     *
     * @methodName bindViews
     */
    private void bindViews() {
        TextView mTitleBack = (TextView) findViewById(R.id.wx_pay_result_title_back);
        Button mBackBut = (Button) findViewById(R.id.wx_pay_result_back);

        resultText = (TextView) findViewById(R.id.wx_pay_result_msg);
        mBackBut.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }

    /**
     * 关闭页面
     *
     * @methodName closePage
     */
    @Override
    public void onCancel() {
        finish();
    }

    /**
     * 按下“返回”键
     *
     * @methodName onBackPressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key and both on-screen buttons all end in CallbackObservable.goBack.
        CallbackObservable.getInstance().setCallback(this);
    }

    /**
     * 按钮点击事件
     *
     * @methodName onClick
     */
    @Override
    public void onClick(View v) {
        // Both back controls share this handler, so the clicked view is never checked.
        CallbackObservable.getInstance().setCallback(this);
    }

    /**
     * 活动创建
     *
     * @methodName onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_pay_result);

        // Views are bound before handleIntent runs, so resultText is set whenever onResp is
        // reached.
        bindViews();
        //文档描述：WXAPIFactory工厂，用来创建出IWXAPI接口实例来使用相关能力
        //context:上下文，比如Activity,Service等等
        wxApi = WXAPIFactory.createWXAPI(this, new ServerRequest(this).getValue("GetWeixinPayInfo", "AppID"));
        // handleIntent reads the payment response from the intent and dispatches it to onResp or
        // onReq on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    // 当应用被打开后，收到的请求消息
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent; wxApi already exists because
        // onCreate ran first for this instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 当前应用向微信发送请求后，得到的响应结果
     *
     * @param resp
     * @methodName onResp
     */
    @Override
    public void onResp(BaseResp resp) {
        TextView textView;
        int color;

        // Only errCode 0 counts as success; every other code takes the failure branch.
        if (resp.errCode == 0) {        //成功
            resultText.setText("微信充值成功");
            resultText.setCompoundDrawables(null, loadDrawable(R.drawable.success), null, null);
            textView = resultText;
            color = getResources().getColor(R.color.bar_blue_front);
        } else {                        //失败
            // The SDK's own error text is preferred; a null errStr falls back to the fixed failure
            // message.
            if (resp.errStr != null) {
                resultText.setText(resp.errStr);
            } else {
                resultText.setText("微信充值失败");
            }
            resultText.setCompoundDrawables(null, loadDrawable(R.drawable.pay_failed_icon), null, null);
            textView = resultText;
            color = Color.parseColor("#EB4F38");
        }
        textView.setTextColor(color);
    }

    /**
     * 微信向当前应用发送的请求
     *
     * @param req
     * @methodName onReq
     */
    @Override
    public void onReq(BaseReq req) {
    }
}
