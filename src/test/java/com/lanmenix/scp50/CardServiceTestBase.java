package com.lanmenix.scp50;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import stub.card.CardServer;

/** The card-service jobs change the stand-in's cards and applications: each test starts from its seeded state. */
public abstract class CardServiceTestBase extends CardAppTestBase {
    @Before
    public void freshStandIn() {
        server.stop();
        server = CardServer.start(0);
        DataAccess.saveServerAddress(server.baseUrl());
    }

    /** Taps the home screen's convenience-menu entry with that name. */
    protected static void tapMenu(Main main, String name) {
        View[] entry = new View[1];
        runUntil(() -> (entry[0] = find(main.getWindow().getDecorView(), name)) != null);
        View item = entry[0];
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
    }

    /** The text view under the view that shows that text. */
    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The card package from the home menu, its cards loaded from the stand-in. */
    protected static CardPackage openCardPackage() {
        Main main = logInToMain("zhangsan", "123456");
        tapMenu(main, main.getString(R.string.card_package));
        CardPackage cards = open(nextStarted(main), CardPackage.class);
        ListView list = cards.findViewById(R.id.card_package_list);
        runUntil(() -> list.getAdapter().getCount() == 3);   // two cards and the footer
        runUntil(CardAppTestBase::requestsDone);   // and their pictures
        return cards;
    }

    /** Taps the list's row at that position, as a user does, and returns the screen it opens. */
    protected static Intent tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return nextStarted(activity);
    }

    /** The dialog on top once it shows the view. */
    protected static Dialog dialogWith(int id) {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the CommonAlertDialog on top and returns its title. */
    protected static String confirm() {
        Dialog alert = dialogWith(R.id.common_alert_dialog_confirm);
        String title = ((TextView) alert.findViewById(R.id.common_alert_dialog_title)).getText().toString();
        alert.findViewById(R.id.common_alert_dialog_confirm).performClick();
        return title;
    }

    /** The rows that the stand-in answers now, through the app's own request helper. */
    protected static ArrayList<HashMap<String, String>> rows(Activity activity, String request, String params) {
        AppHelper helper = new AppHelper(activity);
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        runUntil(() -> helper.sendRequest(request, params));
        helper.fillRequestResult(request, rows);
        return rows;
    }
}
