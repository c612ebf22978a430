/*
 * Tests logging in on the Login screen. A good login opens Main on its home tab and stores the
 * login number and default institution. A wrong password or an empty field shows a toast and
 * starts nothing. With the MsgCode parameter set, the code area shows, and the code the server
 * sent lets a phone number log in.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

// Job: log in with account and password, or with an SMS code when the system parameters ask for one.
public class LoginTest extends CardAppTestBase {
    @Test
    public void seededUserLogsInAndMainOpensOnItsHomeTab() {
        Main main = logInToMain("zhangsan", "123456");
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_pages)).getCurrentItem());
        assertEquals("zhangsan", DataAccess.getLoginNum());
        // zhangsan's default institution comes back from the login as 1001.
        assertEquals("1001", DataAccess.getDefaultEpID());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        Login login = openLogin();
        typeAndLogIn(login, "zhangsan", "000000");
        assertEquals("密码错误", toast());
        // After a refusal, Login starts no other activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyAccountOrPasswordShowsThePrompt() {
        Login login = openLogin();
        // Tapping with both fields empty reports the account first. The password prompt only comes
        // once an account is typed.
        tap(login, R.id.login_bt);
        assertEquals(login.getString(R.string.please_input_user_name), toast());
        ((EditText) login.findViewById(R.id.login_usr_name)).setText("zhangsan");
        tap(login, R.id.login_bt);
        assertEquals(login.getString(R.string.please_input_password), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginWhenTheSystemParametersAskForIt() {
        // The parameter is restored in finally, even when an assertion fails.
        server.setSysParam("MsgCode", "1");
        try {
            Login login = openLogin();
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_msg_code_area).getVisibility());
            ((EditText) login.findViewById(R.id.login_usr_name)).setText("13800000001");
            tap(login, R.id.login_send_code);
            assertEquals(login.getString(R.string.code_sent), toast());
            ((EditText) login.findViewById(R.id.login_msg_code)).setText(server.lastSmsCode("13800000001"));
            open(logIn(login, "13800000001", "123456"), Main.class);
        } finally {
            server.setSysParam("MsgCode", "0");
        }
    }
}
