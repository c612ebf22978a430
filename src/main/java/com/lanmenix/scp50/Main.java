/*
 * Hosts the three-tab main screen (home, bill, mine) on a ViewPager and runs session checks. On
 * create it warns about account expiry from the cached GetAccInfo result and starts the update
 * check (key 1). On each resume it may query login status (key 2) and may open a forced password
 * or security question screen. onChange shows the update dialog for key 1, and for any other key
 * returns to Login when Status is not "1". Back must be pressed twice within 2.5 s to finish.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.fragment.H5WebFragment;
import com.lanmenix.fragment.MainPageFragment;
import com.lanmenix.fragment.MineFragment;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.util.UpgradeChecker;

import app.adapter.TabPagerAdapter;
import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Main extends BaseActivity implements TabLayout.OnTabSelectedListener, SelectionListener {
    private AppHelper requester;
    /**
     * Starts at 0, so the first Back press is always more than 2500 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;   //记录按下返回键的时间
    /**
     * These flags open each prompt at most once per activity instance, even though
     * checkPasswordPrompts runs on every resume.
     */
    private boolean pwdPromptShown = false;
    private boolean securityPromptShown = false;

    /**
     * 判断账户是否有效，快要过期或是已经过期进行相应提示(仅仅在应用启动时执行一次)
     */
    private void checkAccountExpiry() {
        //账户到期处理
        try {
            AppHelper requester = new AppHelper(this);
            String disableDate = requester.getResultField("GetAccInfo",
                    "DisableDate");
            if ((disableDate != null) && !disableDate.equals("")) {
                // DisableDate is read as year-month-day split on hyphens; a bad format throws and
                // is caught below with no toast.
                String[] dateArray = disableDate.split("-");
                int year = Integer.parseInt(dateArray[0]);
                // Calendar months are zero-based, so month 3 becomes index 2.
                int month = Integer.parseInt(dateArray[1]) - 1;
                int day = Integer.parseInt(dateArray[2]);
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                int remainDays = daysUntil(calendar);
                // 1 to 30 days left shows the count, 0 or fewer shows the expired message, and
                // more than 30 shows nothing.
                if ((remainDays > 0) && (remainDays <= 30)) {
                    String msg = getString(R.string.your_account_has)
                            + remainDays + getString(R.string.day_to_expire);
                    requester.showToast(msg);
                } else if (remainDays <= 0) {
                    requester.showToast(getString(R.string.account_has_expire));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器查询当前用户登录状态
     */
    private void checkLoginStatus() {
        // Runs only when a keep time is set, it is not "0" and the check flag is on; the flag is
        // cleared at once, so later resumes skip the check until it is set again.
        String loginKeepTime = DataAccess.loginKeepTime();
        if ((loginKeepTime != null) && !loginKeepTime.equals("0")
                && DataAccess.isNeedCheckLoginStatus()) {
            requester.startRequestThread(this, 2);
            DataAccess.setCheckLoginStatusFlag(false);
        }
    }

    /**
     * 获取剩余天数进行提示
     */
    private int daysUntil(Calendar endCal) {
        // More than one year ahead, or any earlier year, returns the year difference times 365.
        // For the same or the next year it adds the maximum day-of-year (366) per year of
        // difference to the day-of-year gap. Example: today is day 360 and the end is day 5 of
        // next year, giving 366 + 5 - 360 = 11; same year, day 200 against 180, gives 20.
        int endYear = endCal.get(Calendar.YEAR);
        Calendar currentCal = Calendar.getInstance();
        int currentYear = currentCal.get(Calendar.YEAR);
        int yearDifference = endYear - currentYear;
        if (yearDifference > 1)
            return yearDifference * 365;
        if (yearDifference < 0)
            return yearDifference * 365;

        int endDays = endCal.get(Calendar.DAY_OF_YEAR);
        int currentDays = currentCal.get(Calendar.DAY_OF_YEAR);
        return yearDifference * currentCal.getMaximum(Calendar.DAY_OF_YEAR) + endDays - currentDays;
    }

    /**
     * 初始化各页面
     */
    private void setupPages(ViewPager viewPager) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Page order must match the titles and both icon arrays, which are indexed by tab
        // position.
        fragments.add(new MainPageFragment());
        fragments.add(new H5WebFragment());
        fragments.add(new MineFragment());

        String[] titles = new String[] {"首页", "账单", "我的"};
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
    }

    /**
     * 依次设置各标签图标
     */
    private void setupTabIcons(TabLayout tabLayout) {
        // The first tab gets the selected icon because the ViewPager opens on page 0; the others
        // get normal icons.
        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tg = tabLayout.getTabAt(i);
            if (tg != null) tg.setIcon(i==0?selectedTabIcons[i]:normalTabIcons[i]);
        }
    }

    /* 判断两次按返回键的间隔是否在2.5秒内 */
    private boolean isBackPressedRecently() {
        // A press more than 2500 ms after the last recorded one records the new time and returns
        // false; a press within 2500 ms returns true without resetting the time.
        if (System.currentTimeMillis()-lastBackPressTime > 2500) {
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    /* Tab Select */
    int[] selectedTabIcons = new int[] {R.drawable.tab_home_selected, R.drawable.tab_bill_selected, R.drawable.tab_my_selected};
    /**
     * Both arrays hold three entries, one per page, and onTabSelected and onTabUnselected swap
     * between them by position.
     */
    int[] normalTabIcons = new int[] {R.drawable.tab_home_normal, R.drawable.tab_bill_normal, R.drawable.tab_my_normal};

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        tab.setIcon(selectedTabIcons[position]);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        tab.setIcon(normalTabIcons[position]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with OK recreates the activity, which rebuilds the pages and runs
        // onCreate again, including the expiry warning and update check.
        if (resultCode == RESULT_OK && requestCode == 100) {
            recreate();
        }
    }

    /** Create Main Activity */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        ViewPager vp = (ViewPager) findViewById(R.id.main_pages);
        setupPages(vp);
        tabLayout.setupWithViewPager(vp);
        tabLayout.addOnTabSelectedListener(this);
        setupTabIcons(tabLayout);

        requester = new AppHelper(this);
        checkAccountExpiry();
        //检查版本更新
        requester.startRequestThread(this, 1);
        requester.clearState();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and consumed by returning true, so the default Back behavior
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBackPressedRecently()) finish();
            else requester.showToast(getResources().getString(R.string.quit_by_click_again));
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoginStatus();
        checkPasswordPrompts();
        // The shared CallbackObservable's callback is set to null on every resume.
        CallbackObservable.getInstance().setCallback(null);
    }

    /**
     * 检查密码和密保问题设置状态并提示
     */
    public void checkPasswordPrompts() {
        String isPwdDefault = DataAccess.getIsPwdDefault();
        String securityStatus = DataAccess.getSecurityStatus();
        Intent promptIntent;
        // The password prompt takes priority. Example: with isPwdDefault "1" and securityStatus
        // "2", the first resume opens ForceSetPassword and the next opens PwdQuestionSet.
        if (isPwdDefault != null && isPwdDefault.equals("1") && !pwdPromptShown) {
            pwdPromptShown = true;
            promptIntent = new Intent(this, ForceSetPassword.class);
        } else if (securityStatus != null && securityStatus.equals("2") && !securityPromptShown) {
            securityPromptShown = true;
            promptIntent = new Intent(this, PwdQuestionSet.class);
        } else {
            return;
        }
        startActivity(promptIntent);
    }

    /**
     * 向服务器发送请求
     *
     * @param requestKey 请求码
     */
    @Override
    public boolean shouldAccept(int requestKey) {
        boolean boolRes;
        String xmlParams = "";
        switch (requestKey) {
            case 1: //检查版本更新
                xmlParams = ServiceRequests.queryHomeInfo();
                boolRes = requester.sendRequest("GetVersionInfo", xmlParams);
                break;
            case 2: //查询登录状态
            // Any key other than 1 is handled as the login status query.
            default:
                xmlParams = ServiceRequests.queryAccountDetail(DataAccess.getAccNum());
                boolRes = requester.sendRequest("GetLoginStatus", xmlParams);
                break;
        }
        return boolRes;
    }

    /**
     * 访问服务器失败返回失败码给调用，返回结果失败时处理方法
     *
     * @param requestKey 失败码
     */
    @Override
    public void onSelect(int requestKey) {

    }

    /**
     * 访问服务器成功返回成功码给调用，返回结果成功时处理方法
     *
     * @param requestKey 成功码
     */
    @Override
    public void onChange(int requestKey) {
        if (requestKey == 1) {
            new UpgradeChecker(this).showUpdateDialog();
        } else {
            String status = requester.getResultField("GetLoginStatus", "Status");
            // Any status other than "1" marks the user logged out, opens Login and finishes this
            // screen.
            if (!status.equals("1")) {
                DataAccess.setLoginStatus(false);
                Intent loginIntent = new Intent(this, Login.class);
                this.startActivity(loginIntent);
                finish();
            }
        }
    }
}
