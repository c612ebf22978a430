/*
 * These tests log in as zhangsan, open ReportLost from the home menu and tap the first of the two
 * listed cards' buttons, which brings up the pay-password keypad. With the right password,
 * SuccessActivity opens, and on reopening the first card reads lost with its button offering to
 * cancel. A wrong password shows the service's refusal and closes the popup. Each test assigns
 * main before calling tapFirstCardButton, which reads it.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.Keyboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// Job: report a card lost (or cancel the loss) from the home menu, confirmed by the pay password.
public class ReportLostTest extends CardServiceTestBase {
    /**
     * Each test sets this field first, because the helper methods read it.
     */
    private Main main;

    /** The home menu's "挂失" entry: the account's cards with their status, then the first card's button. */
    private ReportLost tapFirstCardButton() {
        tapMenu(main, main.getString(R.string.lost_card));
        ReportLost lost = open(nextStarted(main), ReportLost.class);
        ListView list = lost.findViewById(R.id.report_lost_list);
        // The account has exactly two cards.
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is built through the adapter, so its button exists whether or not the list has
        // been laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.report_lost_item_btn).performClick();
        return lost;
    }

    private static void typePassword(String digits) {
        Keyboard keyboard = dialogWith(R.id.input_password_keyboard).findViewById(R.id.input_password_keyboard);
        // Each key is tagged with its digit as an Integer: digit - '0' turns '7' into 7, which
        // findViewWithTag compares using equals.
        for (char digit : digits.toCharArray()) keyboard.findViewWithTag(digit - '0').performClick();
    }

    private static String row(ReportLost lost, int position) {
        ListView list = lost.findViewById(R.id.report_lost_list);
        // The row's text lists the card name, main or secondary, card type, status and button
        // label, each followed by "|".
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void reportLostChangesTheCardStatus() {
        main = logInToMain("zhangsan", "123456");
        ReportLost lost = tapFirstCardButton();
        assertEquals("东湖大学校园卡|主卡|学生卡|正常|挂失|", row(lost, 0));
        assertEquals("西山职业学院校园卡|副卡|临时卡|挂失|解挂|", row(lost, 1));   // a lost card offers to cancel the loss
        typePassword("123456");
        Intent done = nextStarted(lost);
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("挂失结果", done.getStringExtra("Title"));
        // Reopening the page reloads the list, so the changed status is read back after the
        // report.
        tapMenu(main, main.getString(R.string.lost_card));
        ReportLost again = open(nextStarted(main), ReportLost.class);
        assertEquals("东湖大学校园卡|主卡|学生卡|挂失|解挂|", row(again, 0));
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        main = logInToMain("zhangsan", "123456");
        tapFirstCardButton();
        typePassword("654321");
        assertEquals("密码错误", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the password popup closes
    }
}
