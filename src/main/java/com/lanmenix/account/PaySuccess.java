/*
 * Shows the amounts of a completed payment. CategoryID picks which response helper's values are
 * read from, and the four amounts fill the payable, discount, service-fee and real-money views.
 * The back title text hands this activity to CallbackObservable, as does the system back key, and
 * onCancel finishes it.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.pay.CancelListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

/***
 * 缴费成功Activity
 */
public class PaySuccess extends Activity implements View.OnClickListener, CancelListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_success);

        // Used only to read response values; initTitle sets the title directly on the views.
        ServerRequest helper = new ServerRequest(this);
        initTitle();
        TextView payableMoneyView = (TextView) findViewById(R.id.pay_success_payable);
        TextView discountMoneyView = (TextView) findViewById(R.id.pay_success_discount);
        TextView serviceMoneyView = (TextView) findViewById(R.id.pay_success_manager);
        TextView totalMoneyView = (TextView) findViewById(R.id.pay_success_real);

        // 加载Intent获取函数
        Intent intent = getIntent();
        // A missing CategoryID defaults to 2. For 2 the Type extra picks the source, with "2"
        // reading DeductMoney and any other value QRPay, so Type must then be present because
        // equals on null throws. Example: with no CategoryID and Type "1", NeedMoney, Discount,
        // ManagerFee and RealMoney come from QRPay.
        int accessId = intent.getIntExtra("CategoryID", 2);
        String payableMoney, discountMoney, serviceMoney, totalMoney;
        if (accessId == 2) {
            String head;
            String type = intent.getStringExtra("Type");
            if (type.equals("2")) {
                head = "DeductMoney";
            } else {
                head = "QRPay";
            }
            payableMoney = helper.getValue(head, "NeedMoney");
            discountMoney = helper.getValue(head, "Discount");
            serviceMoney = helper.getValue(head, "ManagerFee");
            totalMoney = helper.getValue(head, "RealMoney");
        } else {
            // 应收金额
            payableMoney = helper.getValue("GetOrderByCode", "NeedMoney");
            // 折扣金额
            discountMoney = helper.getValue("GetOrderByCode", "Discount");
            // 服务费用
            serviceMoney = helper.getValue("GetOrderByCode", "ManagerFee");
            // 实收金额
            totalMoney = helper.getValue("GetOrderByCode", "RealMoney");
        }
        // Every branch fills the same four strings, and any other category reads them from
        // GetOrderByCode, so the views are set once here.
        payableMoneyView.setText(payableMoney);
        discountMoneyView.setText(discountMoney);
        serviceMoneyView.setText(serviceMoney);
        totalMoneyView.setText(totalMoney);
    }

    /**
     * 标题栏设置
     */
    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title_second_text); // 标题文字
        TextView resultMsg = (TextView) findViewById(R.id.result_msg); // 成功消息辅助
        TextView backButton = (TextView) findViewById(R.id.title_second_back); // "< 返回"按钮

        titleText.setText(R.string.deal_detail);
        resultMsg.setText(R.string.pay_success);

        // Only the back text gets this listener, and onClick does not check the view id.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and CallbackObservable then dispatches the back action, which may
        // call onBack.
        super.onBackPressed();
        CallbackObservable.getInstance().setCallback(this);
    }

    @Override
    public void onClick(View v) {
        CallbackObservable.getInstance().setCallback(this);
    }

}
