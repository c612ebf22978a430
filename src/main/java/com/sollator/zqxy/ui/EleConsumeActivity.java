/*
 * Shows one consumption record passed entirely through intent extras: an amount, a time and an
 * optional mode text. Views are bound first, then showConsumeInfo formats the extras and fills
 * them in.
 */
package com.sollator.zqxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawable.ViewIds;
import app.drawable.LayoutRes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EleConsumeActivity extends BaseActivity {

	LinearLayout modelLayout;
	TextView amountText;
	TextView modelText;
	TextView lastTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_ele_consume);
		initTitleBar("消费详情");
		showNoNetworkDialog();
		showConsumeInfo();
	}

	private void showConsumeInfo() {
		Intent intent = getIntent();
		String time = intent.getStringExtra("time");
		String monney = intent.getStringExtra("ykmonney");
		
		// The amount extra is divided by 1000, so "2500" shows as 2.5(元); a missing or non-numeric
		// extra makes parseFloat throw.
		amountText.setText((Float.parseFloat(monney) / 1000.0F) + "(元)");

		// A 12-digit time (yyMMddHHmmss) is shown as 20yy/MM/dd HH:mm:ss
		if (time.length() == 12) {
			String datePart = time.substring(0, 6);
			// The pattern keeps six integer digits, restoring leading zeros, and groups them in
			// pairs; for example "083005" parses to 83005, formats as "08,30,05" and becomes
			// "08:30:05".
			DecimalFormat pairFormat = new DecimalFormat("00,00,00", new DecimalFormatSymbols(Locale.US));
			System.out.println(datePart);
			datePart = pairFormat.format(Double.parseDouble(datePart));
			datePart = datePart.replaceAll(",", "/");
			String timePart = time.substring(6, 12);
			timePart = pairFormat.format(Double.parseDouble(timePart));
			timePart = timePart.replaceAll(",", ":");
			lastTimeText.setText("20" + datePart + " " + timePart);
		} else {
			// Any other length gets only the "20" prefix, with no reformatting.
			lastTimeText.setText("20" + time);
		}
		// The mode row is shown only when a modelString extra is present.
		if (intent.getStringExtra("modelString") != null) {
			modelText.setText(intent.getStringExtra("modelString"));
			modelLayout.setVisibility(View.VISIBLE);
		} else {
			modelLayout.setVisibility(View.GONE);
		}
	}

	private void showNoNetworkDialog() {
		lastTimeText = (TextView) findViewById(ViewIds.consume_last_time);
		modelText = (TextView) findViewById(ViewIds.consume_model);
		modelLayout = (LinearLayout) findViewById(ViewIds.consume_model_layout);
		amountText = (TextView) findViewById(ViewIds.consume_amount_txt);
	}

}
