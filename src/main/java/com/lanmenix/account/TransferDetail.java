/*
 * Shows one transfer record from six string extras on the starting intent; ServerRequest is used
 * here only to set the title.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

public class TransferDetail extends Activity {
    private void showDetail() {
        Intent intent = getIntent();
        TextView moneyView = (TextView) findViewById(R.id.transfer_detail_money);
        TextView walletView = (TextView) findViewById(R.id.transfer_detail_wallet_name);
        TextView timeView = (TextView) findViewById(R.id.transfer_detail_time);
        TextView typeView = (TextView) findViewById(R.id.transfer_detail_type);
        TextView balanceView = (TextView) findViewById(R.id.transfer_detail_balance);
        TextView walletOtherView = (TextView) findViewById(R.id.transfer_detail_wallet_other);

        moneyView.setText(intent.getStringExtra("Money"));
        walletView.setText(intent.getStringExtra("WalletName"));
        typeView.setText(intent.getStringExtra("TypeName"));
        balanceView.setText(intent.getStringExtra("WalletMoney"));
        timeView.setText(intent.getStringExtra("Time"));
        // The "AccName" extra fills the view for the other party's wallet.
        walletOtherView.setText(intent.getStringExtra("AccName"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_detail);

        ServerRequest requester = new ServerRequest(this);
        requester.setTitleText(getString(R.string.transfer_detail));
        // Must follow setContentView so findViewById finds the layout's views.
        showDetail();
    }
}
