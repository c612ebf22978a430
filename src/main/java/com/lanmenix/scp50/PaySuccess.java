/*
 * Shows the receipt of a finished payment: after setting the title and result text, onCreate picks
 * one set of stored results and copies its amounts, wallet, channel and remaining-use fields into
 * the labels. The CategoryID extra chooses the set. The value 2, which is also the default, reads
 * the QRPay, DeductMoney or OfflineQRPay result as the Type extra selects, and any other value
 * reads GetOrderByCode. The currency unit comes from the AccountLogin result. A back press and the
 * title back button both hand this activity to CallbackObservable as its callback, and onCancel
 * closes it.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pay.CancelListener;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;

public class PaySuccess extends BaseActivity implements CancelListener, View.OnClickListener
{
    private void initViews()
    {
        TextView title = findViewById(R.id.title_text);
        TextView resultMsg = findViewById(R.id.result_msg);
        ImageButton backBtn = findViewById(R.id.title_back);
        title.setText(R.string.deal_detail);
        resultMsg.setText(R.string.pay_success);
        backBtn.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);

        AppHelper netHelper = new AppHelper(this);

        initViews();

        TextView discount = findViewById(R.id.pay_success_discount);
        TextView managerFee = findViewById(R.id.pay_success_manager);
        TextView realMoney = findViewById(R.id.pay_success_real);
        TextView realMoneyUnit = findViewById(R.id.pay_success_real_unit);
        TextView walletName = findViewById(R.id.pay_success_wallet_name);
        TextView walletMoney = findViewById(R.id.pay_success_wallet_balance);
        TextView cycleName = findViewById(R.id.pay_success_discount_name);
        TextView cycleTimes = findViewById(R.id.pay_success_discount_times);
        TextView payType = findViewById(R.id.pay_success_channel_name);

        // With the default of 2, an intent without CategoryID is read from the QRPay family of
        // results.
        int categoryID = getIntent().getIntExtra("CategoryID", 2);
        String unit = netHelper.getResultField("AccountLogin", "Unit");
        // A missing unit becomes empty, so the label, and the amounts it is appended to in the
        // order branch, do not show the text "null" from string concatenation.
        if (unit == null)
        {
            unit = "";
        }
        realMoneyUnit.setText(unit);

        if (categoryID == 2)
        {
            String type = getIntent().getStringExtra("Type");
            String methodName;
            // A null Type joins "3" in reading QRPay, "2" selects DeductMoney, and every other
            // value selects OfflineQRPay; for example, Type "1" reads OfflineQRPay fields.
            if (type == null || type.equals("3"))
            {
                methodName = "QRPay";
            }
            else if (type.equals("2"))
            {
                methodName = "DeductMoney";
            }
            else
            {
                methodName = "OfflineQRPay";
            }
            discount.setText(netHelper.getResultField(methodName, "Discount"));
            managerFee.setText(netHelper.getResultField(methodName, "ManagerFee"));
            realMoney.setText(netHelper.getResultField(methodName, "RealMoney"));

            String cycleNameStr = netHelper.getResultField(methodName, "cycleTypeName");

            // The remaining-uses row shows only when the result carries a cycle type name;
            // otherwise the whole discount area is hidden and remainTimes is not read.
            if (cycleNameStr != null)
            {
                cycleName.setText(cycleNameStr + "剩余");
                cycleTimes.setText(netHelper.getResultField(methodName, "remainTimes") + "次");
            }
            else
            {
                LinearLayout discountArea = findViewById(R.id.pay_success_discount_area);
                discountArea.setVisibility(View.GONE);
            }

            payType.setText(netHelper.getResultField(methodName, "CompareType"));
            walletName.setText(netHelper.getResultField(methodName, "WalletName"));
            walletMoney.setText(netHelper.getResultField(methodName, "WalletMoney"));
        }
        else
        {
            // Unlike the payment branch, this branch appends the unit to discount, fee and wallet
            // balance, while the real amount relies on the separate unit label.
            discount.setText(netHelper.getResultField("GetOrderByCode", "Discount") + unit);
            managerFee.setText(netHelper.getResultField("GetOrderByCode", "ManagerFee") + unit);
            realMoney.setText(netHelper.getResultField("GetOrderByCode", "RealMoney"));

            String cycleNameStr = netHelper.getResultField("GetOrderByCode", "cycleTypeName");

            if (cycleNameStr != null)
            {
                cycleName.setText(cycleNameStr + "剩余");
                cycleTimes.setText(netHelper.getResultField("GetOrderByCode", "remainTimes") + "次");
            }
            else
            {
                LinearLayout discountArea = findViewById(R.id.pay_success_discount_area);
                discountArea.setVisibility(View.GONE);
            }

            payType.setText(netHelper.getResultField("GetOrderByCode", "CompareType"));
            walletName.setText(netHelper.getResultField("GetOrderByCode", "WalletName"));
            walletMoney.setText(netHelper.getResultField("GetOrderByCode", "WalletMoney") + unit);
        }
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after the default back handling and makes the same call the title back button makes
        // in onClick.
        CallbackObservable.getInstance().setCallback(this);
    }


    @Override
    public void onClick(View view)
    {
        CallbackObservable.getInstance().setCallback(this);
    }


    @Override
    public void onCancel()
    {
        finish();
    }
}
