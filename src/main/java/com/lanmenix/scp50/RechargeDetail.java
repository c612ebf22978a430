/*
 * Shows one recharge record, reading every field from intent extras set by the caller and masking
 * the bank card number.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class RechargeDetail extends BaseActivity {
    private void initViews() {
        Intent intent = getIntent();

        TextView money, walletName, type, time, balance,
                bankName, bankCardNumText, ditch, ep;

        money = findViewById(R.id.recharge_detail_money);
        walletName = findViewById(R.id.recharge_detail_wallet_name);
        type = findViewById(R.id.recharge_detail_type);
        time = findViewById(R.id.recharge_detail_time);
        balance = findViewById(R.id.recharge_detail_balance);
        bankName = findViewById(R.id.recharge_detail_bank_name);
        bankCardNumText = findViewById(R.id.recharge_detail_bank_card_num);
        ditch = findViewById(R.id.recharge_detail_ditch);
        ep = findViewById(R.id.recharge_detail_ep);

        // A missing extra gives null, which a TextView shows as empty text.
        money.setText(intent.getStringExtra("Money"));
        walletName.setText(intent.getStringExtra("WalletName"));
        type.setText(intent.getStringExtra("TypeName"));
        ditch.setText(intent.getStringExtra("TransInterfaceType"));
        bankName.setText(intent.getStringExtra("BankName"));
        balance.setText(intent.getStringExtra("WalletMoney"));
        time.setText(intent.getStringExtra("Time"));
        ep.setText(intent.getStringExtra("EPName"));

        // When the card number is absent or shorter than four characters, both the number row and
        // its divider line are hidden.
        String bankCardNum = intent.getStringExtra("BankCardNum");

        if(bankCardNum == null || bankCardNum.length() < 4) {
            LinearLayout bankCardNumArea =
                    findViewById(R.id.recharge_detail_bank_card_num_area);
            ImageView bankCardNumLine =
                    findViewById(R.id.recharge_detail_bank_card_num_line);

            bankCardNumArea.setVisibility(View.GONE);
            bankCardNumLine.setVisibility(View.GONE);
            return;
        }

        // Keeps the first and last four characters, so "1234567890123456" becomes "1234 **** ****
        // 3456". With five to seven characters the two ends overlap: "12345" gives "1234 **** ****
        // 2345".
        String result = bankCardNum.substring(0, 4) + " **** **** "
                + bankCardNum.substring(bankCardNum.length() - 4);

        bankCardNumText.setText(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_detail);
        setTitleText(getString(R.string.recharge_detail));

        initViews();
    }
}
