/*
 * These tests drive the screens reached from Main's third pager tab after logging in: account
 * details, paged operation records, the language switch and the about screen. openMineTab and
 * tapMine are shared helpers that SafeCenterTest also calls. Shown text is gathered with texts(),
 * and the assertions match fields between "|" separators, which keeps each match to a whole field.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

// Jobs of the "mine" tab: account details, operation records, language, about.
public class MinePagesTest extends CardAppTestBase {
    /**
     * Index 2 of main_pages is the mine tab. The wait on mine_detail_btn covers the delay before
     * that tab's views are inflated.
     */
    static Main openMineTab(String account, String password) {
        Main main = logInToMain(account, password);
        ((ViewPager) main.findViewById(R.id.main_pages)).setCurrentItem(2);
        runUntil(() -> main.findViewById(R.id.mine_detail_btn) != null);
        return main;
    }

    /**
     * This returns the intent the click started without opening it, so callers choose which
     * activity class to launch it as.
     */
    static Intent tapMine(Main main, int id) {
        main.findViewById(id).performClick();
        return nextStarted(main);
    }

    @Test
    public void accountDetailShowsTheAccountInfoWithTheIdNumberMasked() {
        Main main = openMineTab("zhangsan", "123456");
        String shown = texts(open(tapMine(main, R.id.mine_detail_btn), AccountDetail.class).getWindow().getDecorView());
        // The id number must appear with its middle starred and only its start and end visible.
        // Each field is wrapped in "|" so that a short value such as the gender cannot match
        // inside a longer one.
        for (String field : new String[]{"张三", "计算机学院", "男", "2021001", "学生", "2030-07-01", "13800000001",
                "zhangsan@example.com", "身份证", "110***********011"})
            assertTrue(field + " in " + shown, shown.contains("|" + field + "|"));
    }

    @Test
    public void accountDetailOfAnAccountWithoutIdNumberShows() {
        // The account has no id number on record, but the detail screen still opens. Only the name
        // and phone are checked here.
        Main main = openMineTab("wangwu", "135790");
        String shown = texts(open(tapMine(main, R.id.mine_detail_btn), AccountDetail.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains("|王五|") && shown.contains("|13800000012|"));
    }

    @Test
    public void operationRecordsLoadPageByPage() {
        Main main = openMineTab("zhangsan", "123456");
        OptRec rec = open(tapMine(main, R.id.mine_opt), OptRec.class);
        ListView list = rec.findViewById(R.id.opt_rec_list);
        // Records arrive asynchronously. The count passes 1 once the first page has been added
        // beside the footer row.
        runUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals(20 + 1, list.getAdapter().getCount());   // a page and the footer
        String first = texts(list.getChildAt(0));
        assertTrue(first, first.startsWith("2024-03-23|"));
        // Selecting the footer and laying the list out again makes the footer the last visible
        // row. The idle scroll state (0) is then delivered straight to the list through its own
        // OnScrollListener, and this triggers loading of the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        ((android.widget.AbsListView.OnScrollListener) list).onScrollStateChanged(list, 0);
        runUntil(() -> list.getAdapter().getCount() > 21);
        // The second page brings the total to 23 records, plus the footer row, which gives 24.
        assertEquals(23 + 1, list.getAdapter().getCount());
    }

    @Test
    public void mainComesBackInTheChosenLanguage() {
        // The test holds the controller rather than the activity because main.get() must return
        // the recreated Main after the language change.
        ActivityController<Main> main = show(Main.class, logIn(openLogin(), "zhangsan", "123456"));
        ((ViewPager) main.get().findViewById(R.id.main_pages)).setCurrentItem(2);
        runUntil(() -> main.get().findViewById(R.id.mine_language) != null);
        assertEquals("安全中心", ((TextView) main.get().findViewById(R.id.mine_safe)).getText().toString());
        Intent choose = tapMine(main.get(), R.id.mine_language);
        ChangeLanguage language = open(choose, ChangeLanguage.class);
        tap(language, R.id.change_language_english);
        tap(language, R.id.change_language_confirm);
        Main before = main.get();
        // ChangeLanguage's result code is handed back to Main as the result of the choose intent.
        // Main then recreates itself, which the test detects when main.get() returns a different
        // instance.
        shadowOf(main.get()).receiveResult(choose, shadowOf(language).getResultCode(), null);
        runUntil(() -> main.get() != before);
        ((ViewPager) main.get().findViewById(R.id.main_pages)).setCurrentItem(2);
        runUntil(() -> main.get().findViewById(R.id.mine_safe) != null);
        assertEquals("Security Centre", ((TextView) main.get().findViewById(R.id.mine_safe)).getText().toString());
        assertEquals("Log Out", ((TextView) main.get().findViewById(R.id.mine_quit)).getText().toString());
        ((ViewPager) main.get().findViewById(R.id.main_pages)).setCurrentItem(0);   // the home tab's own labels too
        // The home tab's labels are read through HomeTest's helper to confirm that the switch
        // reaches beyond the mine tab.
        String home = texts(HomeTest.home(main.get()));
        assertTrue(home, home.contains("Balance|Top Up|Transfer|More|") && home.contains("Latest News|More|"));
    }

    @Test
    public void aboutShowsTheVersion() {
        Main main = openMineTab("zhangsan", "123456");
        // The version string must appear somewhere in the About screen's window.
        String shown = texts(open(tapMine(main, R.id.mine_about), About.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains("5.1.21.1010"));
    }
}
