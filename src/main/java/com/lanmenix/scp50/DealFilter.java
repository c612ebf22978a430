/*
 * Filter screen that hands a chosen transaction type code back to the activity that started it.
 * Each tapped option maps to a negative code string, which is returned as the TypeNum extra with
 * RESULT_OK before the screen finishes. onCreate sets no click listeners, so onClick runs only
 * through wiring in the layout.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanmenix.util.Utility;

public class DealFilter extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_filter);

        Utility utility = new Utility(this);
        utility.setTitleParams(getString(R.string.filter));
    }

    @Override
    public void onClick(View v) {
        String num;
        switch (v.getId()) {
            case R.id.my_deal_filter_consume:
                num = "-2";
                break;
            case R.id.my_deal_filter_recharge:
                num = "-3";
                break;
            case R.id.my_deal_filter_subsidy:
                num = "-4";
                break;
            case R.id.my_deal_filter_transfer:
                num = "-5";
                break;
            // Any view id not listed above yields -1.
            default:
                num = "-1";
                break;
        }

        Intent intent = new Intent();
        // Passed as a String, so the receiver reads it with getStringExtra.
        intent.putExtra("TypeNum", num);
        setResult(RESULT_OK, intent);
        finish();
    }
}
