/*
 * Drives the two settings screens opened from Login, the institution picker ChooseEp and
 * ServerSetting, and checks what each shows, what it hands back to Login and what DataAccess
 * stores.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

// Jobs: choose the institution, and set the server address, both from the login screen.
public class SettingsTest extends CardAppTestBase {
    @Test
    public void institutionListShowsTheServiceInstitutionsAndTheChoiceReturnsToLogin() {
        Login login = openLogin();
        tap(login, R.id.login_ep);
        ChooseEp choose = open(nextStarted(login), ChooseEp.class);
        String shown = texts(choose.findViewById(R.id.choose_ep_list));
        // Before any search the full list's text must hold both institutions; that text is also
        // the assertion message, so a failure shows what was listed.
        assertTrue(shown, shown.contains("东湖大学") && shown.contains("西山职业学院"));
        ((EditText) choose.findViewById(R.id.choose_ep_search)).setText("西山");
        // The result list fills only after typing, so the test waits for it to be shown before
        // clicking row 0, the single match.
        runUntil(() -> choose.findViewById(R.id.choose_ep_search_result_list).isShown());
        ListView results = choose.findViewById(R.id.choose_ep_search_result_list);
        results.performItemClick(null, 0, 0);
        // Choosing a row finishes ChooseEp, with the institution's id and name in the EPID and
        // EPName extras.
        assertTrue(choose.isFinishing());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("1002", result.getStringExtra("EPID"));
        assertEquals("西山职业学院", result.getStringExtra("EPName"));
    }

    @Test
    public void aSearchThatFindsNothingLeavesNoEarlierResultShown() {
        Login login = openLogin();
        tap(login, R.id.login_ep);
        ChooseEp choose = open(nextStarted(login), ChooseEp.class);
        EditText search = choose.findViewById(R.id.choose_ep_search);
        ListView results = choose.findViewById(R.id.choose_ep_search_result_list);
        search.setText("西山");
        runUntil(results::isShown);
        search.setText("北京");
        // A query with no match must hide the list instead of leaving the earlier match on screen.
        runUntil(() -> !results.isShown());
        assertFalse(results.isShown());
    }

    @Test
    public void serverAddressIsSavedCompletedAndAnEmptyOneRefused() {
        Login login = openLogin();
        tap(login, R.id.login_server_setting);
        ServerSetting setting = open(nextStarted(login), ServerSetting.class);
        EditText address = setting.findViewById(R.id.server_setting_address);
        // The field opens filled with the current server address, which is the test server's base
        // URL.
        assertEquals(server.baseUrl(), address.getText().toString());
        address.setText("");
        tap(setting, R.id.server_setting_confirm);
        // An empty address is answered with the prompt toast.
        assertEquals("请输入服务地址", toast());
        address.setText("127.0.0.1:9/easytong_app/");
        tap(setting, R.id.server_setting_confirm);
        assertEquals("http://127.0.0.1:9/easytong_app", DataAccess.getServerAddress());
        assertTrue(setting.isFinishing());
    }
}
