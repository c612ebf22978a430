/*
 * Shows the user's bills as four swipeable pages under a tab strip. onCreate inflates the layout
 * and colours the status bar, then setupViews binds the back button and title, attaches
 * BillPagerAdapter to the ViewPager and links the TabLayout to it. The adapter makes a fragment
 * for each page position, and the tabs take their labels from its getPageTitle.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.drawable.ColorRes;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.bill.ui.AllBillFragment;
import app.bill.ui.ConsumeBillFragment;
import app.bill.ui.GiftBillFragment;
import app.bill.ui.RechargeBillFragment;
import app.util.ScreenUtil;

/**
 * 账单列表
 */
public class MyBillInfoActivity extends FragmentActivity {
    protected LinearLayout backButton;

    TabLayout tabLayout;
    ViewPager viewPager;

    private void setupViews() {
        backButton = findViewById(ViewIds.top_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tilTextView = findViewById(ViewIds.menu_title);
        tilTextView.setText("");

        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        viewPager = (ViewPager) findViewById(ViewIds.pager);

        // There are four pages and a limit of three on each side, so every page is within reach of
        // any other. Once built, all four fragments stay attached while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new BillPagerAdapter(getSupportFragmentManager()));

        // Runs after setAdapter so the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because every findViewById there looks views
        // up in it.
        setContentView(LayoutRes.activity_my_bill_info);

        ScreenUtil.setStatusBarColor(this, getResources().getColor(ColorRes.base_color), 0);
        setupViews();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment stored for
     * that position. Each new instance below is therefore made once per page and then reused.
     */
    public class BillPagerAdapter extends FragmentPagerAdapter {

        public BillPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AllBillFragment();
                case 1:
                    return new RechargeBillFragment();
                case 2:
                    return new GiftBillFragment();
                // Position 3 falls to default, so the fourth page is the consume bills page.
                // getCount keeps positions in 0 to 3.
                default:
                    return new ConsumeBillFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                default:
                    return "";
            }
        }
    }
}
