/*
 * Shows the payment-failure screen. The back button and the title back text both hand this
 * activity to CallbackObservable through setCallback, as does the system back key after super has
 * finished it, and onCancel, the CancelListener method, finishes the activity.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.pay.CancelListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.smartandroid_standard.R;

/***
 * 缴费失败Activity
 */
public class PayFailed extends Activity implements View.OnClickListener, CancelListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_failed);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TextView backTitleText = (TextView) findViewById(R.id.pay_failed_title_back);
        Button backButton = (Button) findViewById(R.id.pay_failed_back);
        backButton.setOnClickListener(this);
        backTitleText.setOnClickListener(this);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity. CallbackObservable is then told about the back action, and it may
        // call onBack.
        super.onBackPressed();
        CallbackObservable.getInstance().setCallback(this);
    }

    @Override
    public void onClick(View v) {
        // A click does not finish the screen directly; closing is left to CallbackObservable,
        // which receives this activity as a CancelListener.
        CallbackObservable.getInstance().setCallback(this);
    }

}
