/*
 * Lets the user pick Chinese or English. Taps only move the check mark and update the pending
 * value; confirm saves it through DataAccess, returns RESULT_OK and finishes. Leaving the screen
 * any other way saves nothing.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;

public class ChangeLanguage extends BaseActivity implements View.OnClickListener {

    // 1：中文
    // 2：英文
    private int language;
    private ImageView chineseCheck, englishCheck;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_language_chinese:
                language = 1;
                chineseCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.INVISIBLE);
                break;
            case R.id.change_language_english:
                language = 2;
                chineseCheck.setVisibility(View.INVISIBLE);
                englishCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.change_language_confirm:
                // Saves whichever language was tapped last, or the stored value if no option was
                // tapped.
                DataAccess.saveLanguage(language);
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language);
        setTitleText(getString(R.string.change_language));
        chineseCheck = findViewById(R.id.change_language_chinese_check);
        englishCheck = findViewById(R.id.change_language_english_check);

        // Any stored value other than 2 shows the Chinese check mark, and language keeps the
        // stored value, so confirming without a tap saves it unchanged.
        language = DataAccess.getLanguage();
        if (language == 2) {
            englishCheck.setVisibility(View.VISIBLE);
            chineseCheck.setVisibility(View.INVISIBLE);
        } else {
            englishCheck.setVisibility(View.INVISIBLE);
            chineseCheck.setVisibility(View.VISIBLE);
        }

    }
}
