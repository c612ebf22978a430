/*
 * Shows the card mall page, with its EP list fragment refreshed on every resume and a click that
 * opens the search screen.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lanmenix.fragment.EPList;
import com.lanmenix.smartandroid_standard.R;

public class AddEpCard extends BaseActivity implements View.OnClickListener{
	private EPList epList;

	@Override
	public void onClick(View view){
		// Opens SearchEPs using the search enter and exit animations in place of the default
		// transition.
		Intent intent = new Intent(this, SearchEPs.class);
		startActivity(intent);
		overridePendingTransition(R.anim.search_activity_enter, R.anim.search_activity_exit);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_ep_card);
		setTitleText(getString(R.string.card_mall));

		ImageView divider = findViewById(R.id.title_divider);
		// Hides the title bar divider on this screen.
		divider.setVisibility(View.GONE);

		epList = (EPList)getSupportFragmentManager().findFragmentById(R.id.add_ep_card_eps);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Calls search with null each time the activity resumes, so the list is refreshed when the
		// user returns from SearchEPs.
		epList.search(null);
	}
}
