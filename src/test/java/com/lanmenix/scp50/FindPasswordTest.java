/*
 * Tests password recovery from the login screen, by SMS code and by security question.
 * forgotPassword types the account, taps "forgot password" and goes past FindPassword1, which
 * leaves each test on FindPwdBySMS. The SMS path uses confirmCode to reach FindPassword3. The
 * question path switches screens and answers a chosen question. On FindPassword3, typeNewPassword
 * submits the password, and refusal reads the toast that comes back. closeSuccessPage expects
 * SuccessActivity and checks that its back button finishes both screens. Each test ends by logging
 * in with the new password to prove the server took it.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job: recover a forgotten password (FindPassword1, then FindPwdBySMS or FindPwdByQuestion, then FindPassword3); the new one logs in.
public class FindPasswordTest extends CardAppTestBase {
    @Test
    public void smsCodeResetsThePasswordAndAWrongCodeIsRefused() {
        Login login = openLogin();
        // The account alone is enough to reach the SMS screen, which shows the bound phone number
        // masked.
        FindPwdBySMS sms = open(forgotPassword(login, "wangwu"), FindPwdBySMS.class);
        assertEquals("138*****012", ((TextView) sms.findViewById(R.id.find_pwd_by_sms_phone_num)).getText().toString());
        tap(sms, R.id.find_pwd_by_sms_send);
        // The prompt only becomes visible after the send request completes, so the test waits for
        // it instead of asserting at once.
        runUntil(() -> sms.findViewById(R.id.find_pwd_by_sms_sent_prompt).getVisibility() == View.VISIBLE);
        // A wrong code still opens FindPassword3. The code is only refused when the new password
        // is submitted there, as the next line shows.
        FindPassword3 reset = open(confirmCode(sms, "000000"), FindPassword3.class);
        assertEquals("验证码错误", refusal(reset, "112233"));
        // The refused reset screen is closed, but the SMS screen stays open, so the second code is
        // typed on that same screen.
        reset.finish();
        // lastSmsCode returns the code the server issued for wangwu when "send" was tapped above.
        reset = open(confirmCode(sms, server.lastSmsCode("wangwu")), FindPassword3.class);
        closeSuccessPage(reset, "112233");
        // Closing the success page has to finish the SMS screen as well, not only the reset and
        // success screens.
        assertTrue(sms.isFinishing());
        open(logIn(login, "wangwu", "112233"), Main.class);
    }

    @Test
    public void securityAnswerResetsThePasswordAndAWrongAnswerIsRefused() {
        Login login = openLogin();
        FindPwdBySMS sms = open(forgotPassword(login, "wangwu"), FindPwdBySMS.class);
        // This control switches from the SMS method to the security-question screen.
        tap(sms, R.id.find_pwd_by_sms_change);
        FindPwdByQuestion question = open(nextStarted(sms), FindPwdByQuestion.class);
        tap(question, R.id.password_protect_question);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ChooseDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_list);
        // Choosing position 1 of the choose dialog selects the birthplace question, as the next
        // assertion confirms.
        list.performItemClick(null, 1, 1);
        assertEquals("您的出生地是？", ((TextView) question.findViewById(R.id.password_protect_question)).getText().toString());
        ((EditText) question.findViewById(R.id.password_protect_answer)).setText("苏州");
        tap(question, R.id.password_protect_btn);
        // A wrong answer is refused with the service's message in a toast. The same screen then
        // takes the second answer.
        assertEquals("安全问题或答案错误", toast());
        ((EditText) question.findViewById(R.id.password_protect_answer)).setText("杭州");
        tap(question, R.id.password_protect_btn);
        // The question path goes straight to FindPassword3 from the question screen, with no code
        // step.
        closeSuccessPage(open(nextStarted(question), FindPassword3.class), "445566");
        assertTrue(question.isFinishing());
        open(logIn(login, "wangwu", "445566"), Main.class);
    }

    /** Login's "forgot password" with the account typed, then FindPassword1's next step. */
    private static Intent forgotPassword(Login login, String account) {
        ((EditText) login.findViewById(R.id.login_usr_name)).setText(account);
        tap(login, R.id.login_forget_pwd);
        FindPassword1 first = open(nextStarted(login), FindPassword1.class);
        // FindPassword1's next button is found by its label, not by an id.
        tapText(first.getWindow().getDecorView(), "下一步");
        return nextStarted(first);
    }

    private static Intent confirmCode(FindPwdBySMS sms, String code) {
        ((EditText) sms.findViewById(R.id.find_pwd_by_sms_code)).setText(code);
        tap(sms, R.id.find_pwd_by_sms_confirm);
        // Only the intent is returned, so each caller opens it as the screen class it expects.
        return nextStarted(sms);
    }

    private static void typeNewPassword(FindPassword3 reset, String password) {
        ((EditText) reset.findViewById(R.id.find_password3_new)).setText(password);
        ((EditText) reset.findViewById(R.id.find_password3_again)).setText(password);
        // Both fields get the same text, so the mismatch check passes and only the server decides.
        tapText(reset.getWindow().getDecorView(), "确定");
    }

    private static String refusal(FindPassword3 reset, String password) {
        // Earlier toasts are cleared, so the toast read afterwards comes from this submission.
        ShadowToast.reset();
        typeNewPassword(reset, password);
        return toast();
    }

    /** Sets the new password; the success page's back button closes the recovery screens. */
    private static void closeSuccessPage(FindPassword3 reset, String password) {
        typeNewPassword(reset, password);
        // A successful reset opens the success page instead of showing a toast.
        SuccessActivity success = open(nextStarted(reset), SuccessActivity.class);
        tap(success, R.id.success_back);
        assertTrue(reset.isFinishing() && success.isFinishing());
    }
}
