package com.sollator.zqxy.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanmenix.scp50.CardAppTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import stub.utility.UtilityServer;

/** The utility module's screens, opened as a host opens them, talking to its REST stand-in on loopback. */
public abstract class UtilityTestBase extends CardAppTestBase {
    protected static UtilityServer utility;

    @Before
    public void pointModuleAtStandIn() {
        if (utility == null) utility = UtilityServer.start(0);
        AppUtils.baseUrl = utility.baseUrl();
    }

    /** A host stores the card account's user ("adminInfo" user_info), then opens the user entry with the project name and account. */
    protected static MainUserActivity openHome(String accNum) {
        RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", 0).edit()
                .putString("user_info", utility.hostLogin(accNum)).commit();
        return show(MainUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainUserActivity.class)
                .putExtra("prijName", "北校区").putExtra("accNum", accNum)).get();
    }

    /** Taps an entry of the service home. */
    protected static void tapHome(MainUserActivity main, int id) {
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(id).performClick();
    }

    /** Waits until the latest dialog shows the text (or 10 s pass). */
    protected static void assertDialogShows(String text) {
        runUntil(() -> dialogTexts().contains(text));
        assertTrue(dialogTexts(), dialogTexts().contains(text));
    }

    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the shown dialog's button that reads the text. */
    protected static void tapDialog(String text) {
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean tapText(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps an entry of the service home and opens the screen it starts. */
    protected static <T extends Activity> T from(MainUserActivity main, int entry, Class<T> cls) {
        tapHome(main, entry);
        return open(nextStarted(main), cls);
    }
}
