/*
 * Search screen for the EPList fragment. A search key on the keyboard passes the trimmed text to
 * EPList.search. The keyword is remembered so onResume can repeat the search. Focus and the soft
 * keyboard are requested only once the enter animation ends.
 */
package com.lanmenix.scp50;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmenix.fragment.EPList;
import com.lanmenix.smartandroid_standard.R;

public class SearchEPs extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private EditText searchInput;
    private EPList epList;
    private String keyword;

    @Override
    public void onClick(View v) {
        // Closes with the search-specific animation pair.
        finish();
        overridePendingTransition(R.anim.search_activity_enter,
                R.anim.search_activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_eps);

        searchInput = findViewById(R.id.search_eps_condition);
        searchInput.clearFocus();
        searchInput.setOnEditorActionListener(this);

        epList = (EPList) getSupportFragmentManager()
                .findFragmentById(R.id.search_eps_items);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; returning false for any other action leaves it to the
        // default editor behavior.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            keyword = searchInput.getText().toString().trim();
            // Blank or whitespace-only input is consumed without searching, so the list keeps its
            // last results.
            if (keyword.equals("")) {
                return true;
            }
            epList.search(keyword);
            return true;
        }
        return false;
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Focus is requested here, after the enter transition, rather than in onCreate, where it
        // is cleared.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // keyword is null until the first search, so a fresh screen makes no query; coming back
        // from another screen reruns the last search to refresh the list.
        if (keyword == null || keyword.equals("")) {
            return;
        }
        epList.search(keyword);
    }
}
