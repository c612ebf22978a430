/*
 * Inflates the activity_other layout, with no further setup and no reading of intent extras.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.drawable.LayoutRes;

public class OtherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_other);
    }
}
