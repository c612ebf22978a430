/*
 * Maps a grid position to an action in one switch. Positions 0, 1, 2 and 4 build a
 * ServiceMenuHandler for the activity and pass it a service code. Positions 3 and 5 to 7 start
 * PayItem, Messages, CardList and Advice. Any other position matches no case and does nothing.
 * Only the activity is kept.
 */
package com.lanmenix.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanmenix.account.CardList;
import com.lanmenix.account.PayItem;
import com.lanmenix.scp50.Advice;
import com.lanmenix.scp50.Messages;

/**
 * Opens the service tapped in the all-services grid (AllItem's order): the ones that ask the
 * server first go through ServiceMenuHandler, the others open their screen; the empty cells do nothing.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;

    public MenuItemClickListener(Activity activity, ServerRequest requester) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cases follow the grid's item order, so reordering the grid without changing these cases
        // opens the wrong service.
        switch (position) {
            case 0:
                // A new handler is built for each tap, so no handler state carries from one tap to
                // the next.
                new ServiceMenuHandler(activity).checkAndStart(ServiceMenuHandler.BALANCE_CODE);
                break;
            case 1:
                new ServiceMenuHandler(activity).checkAndStart(ServiceMenuHandler.BANK_CARD_CODE);
                break;
            case 2:
                new ServiceMenuHandler(activity).checkAndStart(ServiceMenuHandler.LOST_CODE);
                break;
            case 3:
                activity.startActivity(new Intent(activity, PayItem.class));
                break;
            case 4:
                new ServiceMenuHandler(activity).checkAndStart(ServiceMenuHandler.PICK_CARD_CODE);
                break;
            case 5:
                activity.startActivity(new Intent(activity, Messages.class));
                break;
            case 6:
                activity.startActivity(new Intent(activity, CardList.class));
                break;
            case 7:
                activity.startActivity(new Intent(activity, Advice.class));
                break;
        }
    }
}
