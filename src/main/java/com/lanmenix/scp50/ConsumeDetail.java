/*
 * Shows one consumption record: each field is read as a string extra from the launching intent and
 * set unchanged on its TextView, with nothing fetched or computed.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class ConsumeDetail extends BaseActivity {

    private void bindDetails() {
        Intent intent = getIntent();

        TextView money = findViewById(R.id.consume_detail_money);
        TextView wallet = findViewById(R.id.consume_detail_wallet_name);
        TextView type = findViewById(R.id.consume_detail_type);
        TextView time = findViewById(R.id.consume_detail_time);
        TextView balance = findViewById(R.id.consume_detail_balance);
        TextView business = findViewById(R.id.consume_detail_business);
        TextView device = findViewById(R.id.consume_detail_terminal);
        TextView package_name = findViewById(R.id.consume_detail_ep);

        // A missing extra gives null, which a TextView shows as empty text.
        money.setText(intent.getStringExtra("Money"));
        wallet.setText(intent.getStringExtra("WalletName"));
        type.setText(intent.getStringExtra("TypeName"));
        business.setText(intent.getStringExtra("BusinessName"));
        // The balance view shows the "WalletMoney" extra, not a separate balance key.
        balance.setText(intent.getStringExtra("WalletMoney"));
        time.setText(intent.getStringExtra("Time"));
        device.setText(intent.getStringExtra("DeviceName"));
        // The package field shows the "EPName" extra.
        package_name.setText(intent.getStringExtra("EPName"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consume_detail);
        setTitleText(getString(R.string.consume_detail));
        bindDetails();
    }
}
