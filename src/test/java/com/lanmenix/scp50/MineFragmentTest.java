/*
 * Checks that tapping the quit entry on the third pager tab of Main starts Login, clears the local
 * login flag, and leaves account 10001 with login status "0" on the service. The test then waits
 * for every outstanding request and idles the main looper, so a late logout reply that started a
 * second screen would still be seen.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import org.junit.Test;

// Job: log out from the "mine" tab.
public class MineFragmentTest extends CardAppTestBase {
    @Test
    public void quitSendsLogoutAndReturnsToLogin() {
        Main main = logInToMain("zhangsan", "123456");
        ((ViewPager) main.findViewById(R.id.main_pages)).setCurrentItem(2);
        // The mine tab's views exist only after the pager switch has been processed, so the quit
        // button can be null until the looper runs.
        runUntil(() -> main.findViewById(R.id.mine_quit) != null);
        main.findViewById(R.id.mine_quit).performClick();
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(DataAccess.isLogin());
        AppHelper helper = new AppHelper(main);
        String[] status = new String[1];
        // This polls until the request succeeds and Status reads "0". The assignment inside the
        // condition keeps the last value read, so the assertion below reports it if the loop ends
        // early.
        runUntil(() -> helper.sendRequest("GetLoginStatus", ServiceRequests.queryAccountDetail("10001"))
                && "0".equals(status[0] = helper.getResultField("GetLoginStatus", "Status")));
        assertEquals("0", status[0]);
        runUntil(CardAppTestBase::requestsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());   // the logout's answer opens no second login screen
    }
}
