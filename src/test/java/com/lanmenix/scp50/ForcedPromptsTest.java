/*
 * Tests the two prompts Main forces after logging in with a default password. First,
 * ForceSetPassword refuses a mismatched confirmation and finishes once the passwords match. Then,
 * when Main resumes, it opens PwdQuestionSet. A fresh login afterwards finds both flags stored and
 * starts no prompt.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Jobs: Main asks for a new password while the default one is in use, then for a security question while none is set.
public class ForcedPromptsTest extends CardAppTestBase {
    @Test
    public void defaultPasswordAndMissingQuestionAreAskedForUntilSet() {
        // show returns the activity controller, so the test can pause and resume Main around the
        // password prompt.
        ActivityController<Main> main = show(Main.class, logIn(openLogin(), "zhouba", "000000"));
        ForceSetPassword force = open(nextStarted(main.get()), ForceSetPassword.class);
        // Main is paused while the prompt is on top. The later resume is what makes it open the
        // question screen.
        main.pause();
        ((EditText) force.findViewById(R.id.reset_password_new)).setText("112233");
        ((EditText) force.findViewById(R.id.reset_password_confirm)).setText("112234");
        tap(force, R.id.reset_password_commit);
        // The mismatch is caught before any request, using the app's own different_password text.
        assertEquals(force.getString(R.string.different_password), toast());
        ((EditText) force.findViewById(R.id.reset_password_confirm)).setText("112233");
        tap(force, R.id.reset_password_commit);
        // The screen finishes only after the password request succeeds, so the test waits for
        // that.
        runUntil(force::isFinishing);
        assertTrue(force.isFinishing());

        main.resume();
        PwdQuestionSet question = open(nextStarted(main.get()), PwdQuestionSet.class);
        tap(question, R.id.password_protect_question);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ChooseDialog);
        // Item 1 of the choose dialog is picked through the ListView's shadow.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_list)).performItemClick(1);
        ((EditText) question.findViewById(R.id.password_protect_answer)).setText("上海");
        tap(question, R.id.password_protect_btn);
        // The submit asks for the account password on a keypad, and the new password is entered
        // there.
        SafeCenterTest.typeOnKeypad("112233");
        runUntil(question::isFinishing);
        assertTrue(question.isFinishing());

        // Login status is cleared so that logInToMain runs a full login again and reloads the
        // account flags from the server.
        DataAccess.setLoginStatus(false);
        Main again = logInToMain("zhouba", "112233");
        assertEquals("0", DataAccess.getIsPwdDefault());
        assertEquals("1", DataAccess.getSecurityStatus());
        // With both flags set, Main starts nothing after login.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
