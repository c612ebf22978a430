package com.lanmenix.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanmenix.account.CardList;
import com.lanmenix.scp50.Advice;
import com.lanmenix.scp50.Messages;

/**
 * Opens the service tapped in the all-services grid (AllItem's order): the ones that ask the
 * server first go through ServiceMenuHandler, the others open their screen.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {
    private static final int[] CODES = {ServiceMenuHandler.BALANCE_CODE, ServiceMenuHandler.BANK_CARD_CODE,
            ServiceMenuHandler.LOST_CODE, ServiceMenuHandler.PAY_URL_CODE, ServiceMenuHandler.PICK_CARD_CODE};
    private static final Class<?>[] SCREENS = {Messages.class, CardList.class, Advice.class};

    private final Activity activity;

    public MenuItemClickListener(Activity activity, ServerRequest requester) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < CODES.length) {
            new ServiceMenuHandler(activity).checkAndStart(CODES[position]);
        } else if (position < CODES.length + SCREENS.length) {
            activity.startActivity(new Intent(activity, SCREENS[position - CODES.length]));
        }
    }
}
