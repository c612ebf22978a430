package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.drawable.ViewIds;
import app.util.AppUtils;

// Job Z4: set a bath use code (a weak one refused), open and close the bath with it, change it (a wrong old code refused), forget it.
public class UseCodeTest extends UtilityTestBase {
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void assertToast(String text) {
        // The toast comes after the service answers, so this polls for it.
        runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // If the wait times out, this fails showing the last toast seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The stored setting, "status:code", once it reads the expected one. */
    private static String setting(String expected) {
        // Polls until the stored pair matches, then returns it so that on timeout assertEquals
        // shows the actual value.
        runUntil(() -> expected.equals(setting()));
        return setting();
    }

    private static String setting() {
        app.drawable.model.SettingInfo info = AppUtils.loadSettingInfo(RuntimeEnvironment.getApplication());
        // Null when nothing is stored yet.
        return info == null ? null : info.getStatus() + ":" + info.getCode();
    }

    @Test
    public void setToggleChangeAndForgetTheUseCode() {
        MainUserActivity main = openHome("10004");
        CodeSettingActivity set = from(main, ViewIds.my_code_setting_layout, CodeSettingActivity.class);
        type(set, ViewIds.code_setting_code_et, "123456");
        type(set, ViewIds.code_setting_code_again_et, "123456");
        tap(set, ViewIds.code_setting_submit_btn);
        // 123456, a run of consecutive digits, is refused and nothing is stored.
        assertToast("使用码设置过于简单，请按规则设置");
        type(set, ViewIds.code_setting_code_et, "147258");
        type(set, ViewIds.code_setting_code_again_et, "147258");
        tap(set, ViewIds.code_setting_submit_btn);
        // A new code is stored with status 1.
        assertEquals("1:147258", setting("1:147258"));
        // The setting screen closes itself after success.
        runUntil(set::isFinishing);

        // a code is set now: the entry opens the code's screen, whose switch closes and opens the bath
        CodeSettingSucessActivity codes = from(main, ViewIds.my_code_setting_layout, CodeSettingSucessActivity.class);
        // The switch is tapped only after the screen's loading dialog has closed.
        runUntil(() -> !codes.progressDialog.isShowing());
        tap(codes, ViewIds.code_setting_sucess_tg_btn);
        // One toggle sets the status to 0 and keeps the code.
        assertEquals("0:147258", setting("0:147258"));
        tap(codes, ViewIds.code_setting_sucess_tg_btn);
        assertEquals("1:147258", setting("1:147258"));

        tap(codes, ViewIds.code_setting_sucess_modify_tv);
        CodeModifyActivity modify = open(nextStarted(codes), CodeModifyActivity.class);
        type(modify, ViewIds.code_modify_old_et, "258036");
        type(modify, ViewIds.code_modify_new_et, "258036");
        type(modify, ViewIds.code_modify_new_again_et, "258036");
        tap(modify, ViewIds.code_modify_submit_btn);
        // The old code is wrong, so the change is refused and the stored pair stays "1:147258".
        assertToast("原使用码错误");
        // Only the old field is retyped; both new fields still hold 258036.
        type(modify, ViewIds.code_modify_old_et, "147258");
        tap(modify, ViewIds.code_modify_submit_btn);
        assertEquals("1:258036", setting("1:258036"));

        tap(codes, ViewIds.code_setting_sucess_forget_tv);
        // Forget opens the setting screen again, where a new code replaces the old one without
        // asking for it.
        CodeSettingActivity forget = open(nextStarted(codes), CodeSettingActivity.class);
        type(forget, ViewIds.code_setting_code_et, "369140");
        type(forget, ViewIds.code_setting_code_again_et, "369140");
        tap(forget, ViewIds.code_setting_submit_btn);
        assertEquals("1:369140", setting("1:369140"));

        // a code with separate pairs (12, 45, 78) but no run of three is not too simple
        tap(codes, ViewIds.code_setting_sucess_forget_tv);
        CodeSettingActivity again = open(nextStarted(codes), CodeSettingActivity.class);
        type(again, ViewIds.code_setting_code_et, "124578");
        type(again, ViewIds.code_setting_code_again_et, "124578");
        tap(again, ViewIds.code_setting_submit_btn);
        assertEquals("1:124578", setting("1:124578"));
    }
}
