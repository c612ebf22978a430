/*
 * Checks where start-up leads. With no saved user StartPage opens Login, and a saved user is
 * logged in again so that Main opens. A refused relogin shows the failure dialog. When Main
 * resumes and finds the session ended, it sends the user to Login.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.CommonAlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

// Job: splash and auto-login, and the login-status check when the app comes back to the foreground.
public class StartPageTest extends CardAppTestBase {
    @Test
    public void splashOpensLoginWhenNobodyIsSavedEvenWithNoServerAnswering() throws Exception {
        // Port 0 takes a free port, and the socket closes at the end of the try, so nothing
        // listens at the saved address and the splash has to reach Login with no answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            DataAccess.saveServerAddress("http://127.0.0.1:" + socket.getLocalPort() + "/easytong_app");
        }
        StartPage start = show(StartPage.class, null).get();
        assertEquals(Login.class.getName(), nextStarted(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void savedUserIsLoggedInAgainAndMainOpens() {
        logInToMain("zhangsan", "123456");
        // Clearing the session id leaves only the saved credentials, so reaching Main and getting
        // the account number back depends on logging in again.
        DataAccess.saveSessionID("");
        StartPage start = show(StartPage.class, null).get();
        open(nextStarted(start), Main.class);
        assertEquals("10001", DataAccess.getAccNum());
    }

    @Test
    public void refusedReloginShowsTheLoginFailedDialog() {
        logInToMain("zhangsan", "123456");
        // The stored password no longer matches, so the relogin is refused: the dialog shows and
        // no screen is started.
        DataAccess.savePassword("654321");
        StartPage start = show(StartPage.class, null).get();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonAlertDialog && dialog.isShowing());
        assertTrue(shadowOf(start).getNextStartedActivity() == null);
    }

    @Test
    public void comingBackWithAnEndedSessionSendsTheUserToLogin() {
        ActivityController<Main> controller = show(Main.class, logIn(openLogin(), "zhangsan", "123456"));
        Main main = controller.get();
        // Stopping and restarting Main plays the app leaving and returning; the session id is
        // replaced while it is away.
        controller.pause().stop();
        DataAccess.saveSessionID("JSESSIONID=ended");
        controller.start().resume();
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
