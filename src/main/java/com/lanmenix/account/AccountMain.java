/*
 * Hosts the signed-in area as three fragment tabs (main page, bill page, mine) in a
 * FragmentTabHost and keeps the selected tab's text and icon highlighted. On creation it reads the
 * account's DisableDate from the GetAccInfo response and shows a toast when the account expires
 * within 30 days or has expired. Back must be pressed twice within 2.5 seconds to leave.
 */
package com.lanmenix.account;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmenix.storage.AccountStorage;
import com.lanmenix.fragment.H5WebFragment;
import com.lanmenix.fragment.MainPageFragment;
import com.lanmenix.fragment.MineFragment;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.Calendar;
import java.util.Locale;

public class AccountMain extends FragmentActivity
{
    private FragmentTabHost tabHost;
    /**
     * Indexed by tab position, in the same order as pages in setupTabs.
     */
    private int[] selectedIcons;
    private int[] normalIcons;
    /**
     * Index of the highlighted tab; it starts at 0 because setupTabs highlights the first tab.
     */
    private int currentTab = 0;
    private long lastBackPressTime;

    /**
     * Approximates the number of days from today to the given date. More than one year ahead
     * returns 100 and any earlier year returns -100. Within the same or the next year, it adds the
     * year gap times the maximum day-of-year (366): for a target on day 5 of next year and today
     * on day 360, this gives 5 - 360 + 366 = 11.
     */
    private int DaysFromToday(Calendar calendar)
    {
        int year;
        int days;
        Calendar today = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        year = year - today.get(Calendar.YEAR);
        if (year > 1)
            return 100;
        if (year < 0)
            return -100;

        days = calendar.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);

        days = days + year * today.getMaximum(Calendar.DAY_OF_YEAR);

        return days;
    }

    /**
     * Expects DisableDate as year, month and day separated by hyphens; the month is reduced by one
     * because Calendar months start at 0. A date more than 30 days away shows nothing, 1 to 30
     * days shows the count, and 0 or less, including today, shows the expired message.
     */
    private void showExpiryNotice()
    {
        String prompt;
        ServerRequest serverRequest = new ServerRequest(this);
        String result = serverRequest.getResponseValue("GetAccInfo", "DisableDate");

        String[] date = result.split("-");
        int currentYear = Integer.parseInt(date[0]);
        int currentMonth = Integer.parseInt(date[1]) - 1;
        int currentDay = Integer.parseInt(date[2]);

        Calendar newCal = Calendar.getInstance(Locale.CHINA);
        newCal.set(Calendar.YEAR, currentYear);
        newCal.set(Calendar.MONTH, currentMonth);
        newCal.set(Calendar.DAY_OF_MONTH, currentDay);

        int days = DaysFromToday(newCal);
        if (days > 0)
        {
            if (days > 30)
                return;
            prompt = getString(R.string.your_account_has) + days + getString(R.string.day_to_expire);
        }
        else
            prompt = getString(R.string.account_has_expire);

        serverRequest.showToast(prompt);
    }

    /**
     * Returns true when the last recorded press was at most 2500 ms ago. Otherwise it records the
     * current time and returns false, so the first press arms the exit and a second press within
     * 2.5 s confirms it.
     */
    private boolean isRecentBackPress()
    {
        if ((System.currentTimeMillis() - lastBackPressTime) <= 2500)
            return true;
        else
        {
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
    }

    private void setupTabs()
    {
        Class[] pages = {MainPageFragment.class, H5WebFragment.class, MineFragment.class};
        String[] titles = {getString(R.string.main_page), getString(R.string.bill_page),
                getString(R.string.mine_page)};
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < pages.length; i++)
        {
            View tabView = inflater.inflate(R.layout.tab_item, tabHost, false);

            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(outMetrics);
            // Each tab gets an equal share of the screen width, for example 1080 px / 3 = 360 px.
            params.width = outMetrics.widthPixels / titles.length;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tabView.setLayoutParams(params);

            TextView title = (TextView) tabView.findViewById(R.id.tab_item_text);
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_item_image);
            title.setText(titles[i]);
            if (i == 0)
            {
                title.setTextColor(Color.rgb(3, 169, 244));
                icon.setImageResource(selectedIcons[i]);
            }
            else
                icon.setImageResource(normalIcons[i]);

            // The tab tag is the index as a string, which onTabChanged parses back to an int to
            // index the icon arrays and the tab widget.
            TabHost.TabSpec spec = tabHost.newTabSpec("" + i).setIndicator(tabView);
            tabHost.addTab(spec, pages[i], null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_main);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(),
                R.id.main_tabcontent);

        selectedIcons = new int[]{R.drawable.tab_home_selected, R.drawable.tab_bill_selected,
                R.drawable.tab_my_selected};
        normalIcons = new int[]{R.drawable.tab_home_normal, R.drawable.tab_bill_normal,
                R.drawable.tab_my_normal};

        setupTabs();

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // Highlights the new tab, then resets the tab stored in currentTab to the normal
                // color and icon before recording the new index.
                int current = Integer.parseInt(tabId);

                LinearLayout child = (LinearLayout) tabHost.getTabWidget().
                        getChildAt(current);
                TextView title = (TextView) child.findViewById(R.id.tab_item_text);
                ImageView icon = (ImageView) child.findViewById(R.id.tab_item_image);
                title.setTextColor(Color.rgb(3, 169, 244));
                icon.setImageResource(selectedIcons[current]);

                child = (LinearLayout) tabHost.getTabWidget().
                        getChildAt(currentTab);
                title = (TextView) child.findViewById(R.id.tab_item_text);
                icon = (ImageView) child.findViewById(R.id.tab_item_image);
                title.setTextColor(Color.rgb(51, 51, 51));
                icon.setImageResource(normalIcons[currentTab]);

                currentTab = current;
            }
        });

        showExpiryNotice();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        AccountStorage storage = new AccountStorage(this);
        storage.close();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = true;

        switch (keyCode)
        {
            // Back is consumed here, and every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
            {
                boolean isRecent = isRecentBackPress();
                if (isRecent)
                    finish();
                else
                    Toast.makeText(this, R.string.quit_by_click_again, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
            {
                result = super.onKeyUp(keyCode, event);
            }
        }

        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Clears any callback set on the shared CallbackObservable each time this screen returns
        // to the foreground.
        CallbackObservable.getInstance().setCallback(null);
    }
}
