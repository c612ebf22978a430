/*
 * Shows two authority pages for one EPID in a ViewPager kept in step with a two-button RadioGroup.
 * Both fragments get the same Bundle holding the EPID. Page 0 is the consume fragment and page 1
 * the door fragment, and tabCheckIds uses the same order, so checking a button selects its page
 * and swiping to a page checks its button.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmenix.fragment.ConsumeAuthorityFragment;
import com.lanmenix.fragment.DoorAuthorityFragment;
import com.lanmenix.smartandroid_standard.R;

public class CardAuthority extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {
    private ViewPager pager;
    private RadioGroup selectorGroup;
    private int[] tabCheckIds;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the consume button selects page 1.
        if (tabCheckIds[0] == checkedId) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_authority);
        String title = getString(R.string.card_authority);
        setTitleText(title);
        pager = (ViewPager) findViewById(R.id.card_authority_pager);
        selectorGroup = (RadioGroup) findViewById(R.id.card_authority_selector);
        String epid = getIntent().getStringExtra("EPID");
        Bundle param = new Bundle();
        param.putString("EPID", epid);
        // 注意，两个Fragment不能是同一个对象.
        Fragment rechargeFragment = new DoorAuthorityFragment();
        Fragment wrongPswFragment = new ConsumeAuthorityFragment();
        rechargeFragment.setArguments(param);
        wrongPswFragment.setArguments(param);
        TabPagerAdapter pagerAdapter;
        // Argument order sets page order: the consume fragment comes first, matching
        // tabCheckIds[0].
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                wrongPswFragment, rechargeFragment);
        pager.setAdapter(pagerAdapter);
        tabCheckIds = new int[]{
                R.id.card_authority_consume,
                R.id.card_authority_door
        };
        pager.addOnPageChangeListener(this);
        selectorGroup.setOnCheckedChangeListener(this);
    }

     @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Not used.
     }

    @Override
     public void onPageSelected(int position) {
         // Checking the button can call onCheckedChanged, which then selects the page that is
         // already current.
         selectorGroup.check(tabCheckIds[position]);
     }

     @Override
     public void onPageScrollStateChanged(int state) {
         // Not used.
     }

    /**
     * 这是本类专用的适配器，提供Fragment List.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the instances passed in, so getItem returns the same fragment for a position every
         * time.
         */
        private final Fragment[] fragments; // Fragment数组

        private TabPagerAdapter(FragmentManager manager, Fragment... fragments) {
            super(manager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
