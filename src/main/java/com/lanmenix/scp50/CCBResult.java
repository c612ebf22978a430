/*
 * Shows the success screen of SuccessActivity with the recharge result title and the recharge
 * success message.
 */
package com.lanmenix.scp50;

import android.os.Bundle;

public class CCBResult extends SuccessActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles(getString(R.string.recharge_result), getString(R.string.recharge_success));
    }
}
