/*
 * Shows the About screen, with the version string appended to the layout's version text.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

public class About extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		setTitleText(getString(R.string.about));
		TextView version=findViewById(R.id.about_version);
		version.append("5.1.21.1010");
	}

}
