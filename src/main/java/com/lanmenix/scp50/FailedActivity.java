/*
 * Shows a failure screen with the title and message taken from the intent. The back button, the
 * title-back text and the system back key all register this activity with CallbackObservable
 * through setCallback, and onCancel finishes it.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.CallbackObservable;

import app.pay.CancelListener;

public class FailedActivity extends BaseActivity implements View.OnClickListener, CancelListener {

    public void showContent(String title, String msg) {
        TextView titleBack = findViewById(R.id.failed_title_back);
        TextView message = findViewById(R.id.failed_msg);
        TextView payTitle = findViewById(R.id.failed_title);

        payTitle.setText(title);
        // The title-back text shares onClick with the back button.
        titleBack.setOnClickListener(this);
        message.setText(msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the activity is already finishing when it registers
        // itself.
        CallbackObservable.getInstance().setCallback(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views land here whatever their ID, and unlike the back key this does not
        // finish the screen; closing is left to onCancel.
        CallbackObservable.getInstance().setCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.failed);
        Button back = findViewById(R.id.failed_back);

        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        String msg = intent.getStringExtra("Msg");

        showContent(title, msg);

        back.setOnClickListener(this);
    }

    @Override
    public void onCancel() {
        finish();
    }
}
