/*
 * Builds a dialog whose content is a plain ListView of wallets and shows it from the constructor,
 * so creating it is enough to display it. Each row binds four entries of a wallet map into the
 * item layout. A tap is passed to the listener with the row position, and closing the dialog is
 * left to the caller.
 */
package com.lanmenix.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择付款钱包的弹窗：每行显示钱包图标（Icon）、卡名、钱包名与余额，创建即显示；点选交给listener。
 */
public class WalletPopup extends Dialog {

    public WalletPopup(Context context, ArrayList<HashMap<String, String>> wallets,
                       AdapterView.OnItemClickListener listener) {
        super(context);
        ListView list = new ListView(context);
        // Keys and view ids pair up by position: Icon with the icon view, then CardName,
        // WalletName and WalletMoney with the card, wallet and money views.
        list.setAdapter(new SimpleAdapter(context, wallets, R.layout.wallet_popup_item,
                new String[]{"Icon", "CardName", "WalletName", "WalletMoney"}, new int[]{R.id.wallet_popup_item_icon,
                R.id.wallet_popup_item_card, R.id.wallet_popup_item_wallet, R.id.wallet_popup_item_money}));
        list.setOnItemClickListener(listener);
        setContentView(list);
        // Called last, after the content view is set, so the list is in place when the dialog
        // appears.
        show();
    }
}
