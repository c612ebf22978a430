/*
 * Hosts the admin home screen, a FragmentTabHost holding one tab that shows
 * DeviceRegisterFragment. onCreate tints the status bar, opens the "adminInfo" preferences,
 * applies the launching intent's extras and then builds the tabs. handleIntent writes the global
 * account number and version name that other screens read. onDestroy removes the stored user keys
 * from those same preferences.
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
import app.bill.ui.DeviceRegisterFragment;

/**
 * 主页面
 *
 */
@SuppressWarnings("deprecation")
public class MainAdminActivity extends FragmentActivity {
    private LayoutInflater inflater;
    private FragmentTabHost tabHost;
    /**
     * Icons, labels and fragment classes are matched by index. The tab count comes from
     * fragmentClasses, which has one entry, so only index 0 of each is used when building tabs.
     */
    private int[] tabIcons = new int[]{
            DrawableRes.tab_home_btn
    };
    private int[] tabLabels = new int[]{
            StringResIds.tab_admin,
            StringResIds.tab_my
    };

    private Class[] fragmentClasses = new Class[]{
            DeviceRegisterFragment.class
    };

    private int currentTab;
    private SharedPreferences prefs;

    private View createTabView(int index) {
        View view = inflater.inflate(LayoutRes.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.imageview);
        imageView.setImageResource(tabIcons[index]);
        TextView textView = (TextView) view.findViewById(ViewIds.textview);
        textView.setText(tabLabels[index]);
        // The indicator is hidden, so no tab button is visible even though the tab exists.
        view.setVisibility(View.GONE);
        return view;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            // finish only schedules the close, so the rest of this method and onCreate still run
            // after an "exit" request.
            if (intent.getBooleanExtra("exit", false)) {
                finish();
            }
        }
        String prijName = intent.getStringExtra("prijName");
        String accNum = intent.getStringExtra("accNum");
        if (accNum != null) {
            // The account number is replaced only when the extra is present; otherwise the earlier
            // value stays.
            AppConfig.accNum = accNum;
        }
        // Refreshed on every creation, so the stored version name always comes from the running
        // app.
        AppConfig.versionName = AppConfig.getVersionName(this);
    }

    private void initTabs() {
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), ViewIds.realtabcontent);

        final int count = fragmentClasses.length;
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are the resolved label strings, so the current tab is found by comparing
                // with getString of each label.
                if (tabId.equals(getString(tabLabels[0]))) {
                    currentTab = 0;
                } else if (tabId.equals(getString(tabLabels[1]))) {
                    currentTab = 1;
                }
            }
        });
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabLabels[i])).setIndicator(createTabView(i));
            tabHost.addTab(spec, fragmentClasses[i], null);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.main_tab_layout);
        /**改变状态条颜色*/
        app.util.ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);
        prefs = this.getSharedPreferences("adminInfo", this.MODE_PRIVATE);
        // Runs before initTabs so AppConfig is updated before the first tab's fragment is added.
        handleIntent();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes the removals synchronously, so the user keys are gone from "adminInfo"
        // when this screen is destroyed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("user_phone_num");
        editor.remove("user_info");
        editor.remove("is_user");
        editor.commit();
    }
}
