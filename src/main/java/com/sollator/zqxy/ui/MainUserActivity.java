/*
 * Hosts the user home screen, a FragmentTabHost holding one tab that shows HomeServiceFragment.
 * onCreate tints the status bar, opens the "adminInfo" preferences, applies the intent extras and
 * builds the tabs. handleIntent also publishes the intent's project name through the static
 * projectName. onDestroy removes the shared user keys and also the per-user keys formed by
 * appending AppUtils.getUserKey.
 */
package com.sollator.zqxy.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import app.drawable.ColorRes;
import app.drawable.DrawableRes;
import app.drawable.ViewIds;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.AppConfig;
import app.bill.ui.HomeServiceFragment;
import app.util.AppUtils;

@SuppressWarnings("deprecation")
public class MainUserActivity extends FragmentActivity {

    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    private int[] tabIcons = new int[]{
        DrawableRes.tab_home_btn
    };
    private int[] tabLabels = new int[]{
        StringResIds.tab_usewater
    };
    /**
     * Static, so other classes can read it without a reference to this activity. It is overwritten
     * on each creation and becomes null when the intent has no "prijName".
     */
    public static String projectName = "";

    private Class[] fragmentClasses = new Class[]{
        HomeServiceFragment.class
    };

    private int currentTab;

    private SharedPreferences prefs;

    private View createTabView(int index) {
        View view = inflater.inflate(LayoutRes.tab_item_view, null);
        // The indicator is hidden, so the single tab shows no visible button.
        view.setVisibility(View.GONE);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.imageview);
        imageView.setImageResource(tabIcons[index]);
        TextView textView = (TextView) view.findViewById(ViewIds.textview);
        textView.setText(tabLabels[index]);
        return view;
    }

    private void initTabs() {
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);

        // fragmentClasses has one entry, so one tab is added, using index 0 of the icon and label
        // arrays.
        final int count = fragmentClasses.length;
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are resolved label strings; with the single tab, its id equals
                // tabLabels[0], so this first branch matches and the rest are not evaluated.
                if (tabId.equals(getString(tabLabels[0]))) {
                    currentTab = 0;
                } else if (tabId.equals(getString(tabLabels[1]))) {
                    currentTab = 1;
                } else if (tabId.equals(getString(tabLabels[2]))) {
                    currentTab = 2;
                } else if (tabId.equals(getString(tabLabels[3]))) {
                    currentTab = 3;
                }
            }
        });
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabLabels[i])).setIndicator(createTabView(i));
            tabHost.addTab(spec, fragmentClasses[i], null);
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.getBooleanExtra("exit", false)) {
                finish();
            }
        }
        // Set before the tabs are built, so HomeServiceFragment can already read it when it is
        // created.
        projectName = intent.getStringExtra("prijName");
        String accNum = intent.getStringExtra("accNum");
        if (accNum != null) {
            // The account number is replaced only when "accNum" is present.
            AppConfig.accNum = accNum;
        }
        // Refreshed on every creation from the running app.
        AppConfig.versionName = AppConfig.getVersionName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.main_tab_layout);
        /**改变状态条颜色*/
        app.util.ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);
        prefs = this.getSharedPreferences("adminInfo", this.MODE_PRIVATE);
        handleIntent();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user_phone_num");
        editor.remove("user_info");
        editor.remove("is_user");
        // Per-user keys are the prefix plus the user key; key "k" gives "user_brathek". All three
        // getUserKey calls read prefs before commit, so they use the same key.
        editor.remove("user_brathe" + AppUtils.getUserKey(prefs));
        editor.remove("user_washing" + AppUtils.getUserKey(prefs));
        editor.remove("last_use_device" + AppUtils.getUserKey(prefs));
        editor.commit();
    }
}
