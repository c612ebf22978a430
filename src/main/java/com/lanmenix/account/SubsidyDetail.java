/*
 * Shows one subsidy record whose seven fields arrive as string extras on the starting intent;
 * ServerRequest is used here only to set the title.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

public class SubsidyDetail extends Activity {
    /**
     * Each extra is copied into its view as it stands; a missing extra gives null from
     * getStringExtra.
     */
    private void showDetail() {
        Intent intent = getIntent();
        TextView moneyView = (TextView) findViewById(R.id.subsidy_detail_money);
        TextView walletView = (TextView) findViewById(R.id.subsidy_detail_wallet_name);
        TextView typeView = (TextView) findViewById(R.id.subsidy_detail_type);
        TextView timeView = (TextView) findViewById(R.id.subsidy_detail_time);
        TextView balanceView = (TextView) findViewById(R.id.subsidy_detail_balance);
        TextView statusView = (TextView) findViewById(R.id.subsidy_detail_status);
        TextView batchView = (TextView) findViewById(R.id.subsidy_detail_batch);

        moneyView.setText(intent.getStringExtra("Money"));
        walletView.setText(intent.getStringExtra("WalletName"));
        typeView.setText(intent.getStringExtra("TypeName"));
        statusView.setText(intent.getStringExtra("Status"));
        balanceView.setText(intent.getStringExtra("WalletMoney"));
        timeView.setText(intent.getStringExtra("Time"));
        batchView.setText(intent.getStringExtra("BatchNum"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subsidy_detail);

        ServerRequest requester = new ServerRequest(this);
        requester.setTitleText(getString(R.string.subsidy_detail));
        // Runs after setContentView, since the views it looks up belong to that layout.
        showDetail();
    }
}
