/*
 * Opens SafeCenter from the mine tab through MinePagesTest's helpers, then picks a row by its
 * label and opens the screen that row starts. The tests cover changing the login password and then
 * logging in with both the old and the new one, and choosing a security question and answer
 * confirmed by the login password on a keypad. They also turn fingerprint pay on with the password
 * and off through a biometric prompt. Keypad digits are found here by their shown text, whereas
 * ScanTestBase looks them up by tag.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.ChooseDialog;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Job: the security centre (login password, security question, fingerprint pay, unlock settings).
public class SafeCenterTest extends CardAppTestBase {
    /**
     * Logs in, opens the mine tab, taps its security-centre entry and opens the started intent as
     * SafeCenter.
     */
    static SafeCenter openSafeCenter(String account, String password) {
        return open(MinePagesTest.tapMine(MinePagesTest.openMineTab(account, password), R.id.mine_safe), SafeCenter.class);
    }

    /** Taps the security centre's row with that text and opens the screen it starts. */
    static <T extends android.app.Activity> T openItem(SafeCenter safe, int text, Class<T> cls) {
        // Rows are matched on their whole text, which is the label followed by a single "|". Every
        // matching row is clicked, and nextStarted then takes the started intent.
        ListView list = safe.findViewById(R.id.safe_center_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getChildAt(i)).equals(safe.getString(text) + "|")) shadowOf(list).performItemClick(i);
        return open(nextStarted(safe), cls);
    }

    /** Types the digits on the password dialog's keypad. */
    static void typeOnKeypad(String digits) {
        View[] keypad = new View[1];
        // The dialog may appear only after an async step, so the loop waits for both the dialog
        // and its keypad. The assignment stores the keypad for use below.
        runUntil(() -> ShadowDialog.getLatestDialog() != null
                && (keypad[0] = ShadowDialog.getLatestDialog().findViewById(R.id.input_password_keyboard)) != null);
        // Each digit is found by its shown text, so "5" clicks the key labelled 5.
        for (char digit : digits.toCharArray()) findText(keypad[0], String.valueOf(digit)).performClick();
    }

    static View findText(View view, String text) {
        // Depth-first search in child order. It returns the first TextView whose text equals the
        // given text, or null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void changePassword(ModifyPassword screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.modify_password_old)).setText(old);
        ((EditText) screen.findViewById(R.id.modify_password_new)).setText(new1);
        ((EditText) screen.findViewById(R.id.modify_password_confirm)).setText(new2);
        tap(screen, R.id.modify_password_complete);
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        ModifyPassword screen = openItem(openSafeCenter("sunqi", "135790"), R.string.modify_password, ModifyPassword.class);
        // The new password is entered twice and matches, so only the old password is checked by
        // the service.
        changePassword(screen, "135790", "864200", "864200");
        Intent success = nextStarted(screen);
        assertEquals(screen.getString(R.string.modify_password_success), success.getStringExtra("Msg"));
        // Marks the app logged out so that the login screen can be used again.
        DataAccess.setLoginStatus(false);
        Login login = openLogin();
        // The old password must now be refused with the service's wrong-password message.
        typeAndLogIn(login, "sunqi", "135790");
        assertEquals("密码错误", toast());
        // logIn returns the intent started on success, and opening it as Main confirms the login.
        open(logIn(login, "sunqi", "864200"), Main.class);
    }

    @Test
    public void wrongOldPasswordAndMismatchedNewPasswordsAreRefused() {
        ModifyPassword screen = openItem(openSafeCenter("zhangsan", "123456"), R.string.modify_password, ModifyPassword.class);
        // The new passwords differ by their last digit, so the app's own mismatch message is shown
        // from its string resources.
        changePassword(screen, "123456", "654321", "654320");
        assertEquals(screen.getString(R.string.different_password), toast());
        // Clears the recorded toasts so that toast() below returns the message from the second
        // attempt.
        ShadowToast.reset();
        changePassword(screen, "111111", "654321", "654321");
        // The new passwords match but the old one is wrong, so the service's message for a wrong
        // old password is expected.
        assertEquals("原密码错误", toast());
    }

    @Test
    public void securityQuestionIsSetWithTheLoginPassword() {
        PasswordProtect screen = openItem(openSafeCenter("wujiu", "246810"), R.string.security_setting, PasswordProtect.class);
        // Confirming before any question is chosen only prompts the user to choose one.
        tap(screen, R.id.password_protect_btn);
        assertEquals(screen.getString(R.string.choose_question), toast());
        tap(screen, R.id.password_protect_question);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ChooseDialog);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView questions = chooser.findViewById(R.id.choose_dialog_list);
        // The third question in the chooser is picked, and the screen's question field must show
        // it.
        shadowOf(questions).performItemClick(2);
        assertEquals("您小学班主任的名字是？", ((TextView) screen.findViewById(R.id.password_protect_question)).getText().toString());
        ((EditText) screen.findViewById(R.id.password_protect_answer)).setText("李老师");
        tap(screen, R.id.password_protect_btn);
        // Clears the earlier prompt so that toast() returns the keypad's result.
        ShadowToast.reset();
        typeOnKeypad("111111");
        assertEquals("密码错误", toast());
        tap(screen, R.id.password_protect_btn);
        // The second confirmation uses wujiu's real login password and leads to the success screen
        // with its "Msg" extra.
        typeOnKeypad("246810");
        assertEquals(screen.getString(R.string.security_setting_success), nextStarted(screen).getStringExtra("Msg"));
    }

    @Test
    public void fingerprintPayIsTurnedOnWithThePasswordAndOffWithTheFingerprint() {
        PaySetting screen = openItem(openSafeCenter("zhangsan", "123456"), R.string.pay_setting, PaySetting.class);
        CheckBox fingerprint = screen.findViewById(R.id.pay_setting_switch);
        // Turning the switch on asks for the pay password on the keypad.
        fingerprint.performClick();
        typeOnKeypad("123456");
        // The flag is saved only after the reply arrives, hence the polling.
        runUntil(DataAccess::isUseFingerPrintPay);
        assertTrue(fingerprint.isChecked());
        fingerprint.performClick();
        // Turning the switch off asks for a fingerprint instead of the password.
        runUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        runUntil(() -> !DataAccess.isUseFingerPrintPay());
        assertFalse(fingerprint.isChecked());
        assertFalse(DataAccess.isUseFingerPrintPay());
    }
}
