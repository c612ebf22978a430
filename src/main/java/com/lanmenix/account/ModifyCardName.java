/*
 * Renames a card. onCreate shows the card details from the intent and prefills the current name,
 * the clear button empties the box, and commit sends the new name with the card number in a single
 * ModifyCardName request. Success shows a result through helper and then lets CallbackObservable
 * finish the screen through update.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.Observable;
import java.util.Observer;

/***
 * 修改卡别名Activity
 */
public class ModifyCardName extends Activity implements View.OnClickListener, OnCommunicationListener, Observer {
    /**
     * Read from the intent once and sent unchanged with every request.
     */
    private String cardAccNum; // 卡号
    /**
     * Set on commit just before the request, so onCommunication sends the text that passed the
     * check.
     */
    private String newName; //卡别名

    private EditText nameInput; // 别名输入框

    private ServerRequest helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_card_name);
        nameInput = (EditText) findViewById(R.id.modify_card_name_input);
        ImageButton clearButton = (ImageButton) findViewById(R.id.modify_card_name_clear); // 清除按钮
        Button commitButton = (Button) findViewById(R.id.modify_card_name_commit); // 提交按钮
        TextView typeText = (TextView) findViewById(R.id.modify_card_name_type); // 卡类型
        TextView mainText = (TextView) findViewById(R.id.modify_card_name_main); // 主副卡
        TextView statusText = (TextView) findViewById(R.id.modify_card_name_status); // 卡状态

        clearButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        Intent intent = getIntent();
        nameInput.setText(intent.getStringExtra("CardName")); // 卡名称
        cardAccNum = intent.getStringExtra("CardAccNum"); // 卡号
        typeText.setText(intent.getStringExtra("CardType")); // 卡类别
        mainText.setText(intent.getStringExtra("MainOrVice")); // 主副卡
        statusText.setText(intent.getStringExtra("CardStatus")); // 卡状态

        helper = new ServerRequest(this);
        helper.setTitle(getString(R.string.card_alias));

    }


    @Override
    public void onSucceed(int accessId) {
        // Any success finishes this screen once CallbackObservable notifies the observer.
        CallbackObservable.getInstance().addObserver(this);
        helper.showResult(getString(R.string.modify_result), getString(R.string.modify_alias_success));
    }


    @Override
    public void onFailed(int accessId) {
        // A failure leaves the screen open with the typed name, so the user can submit again.
        helper.showError();
    }

    @Override
    public boolean onCommunication(int accessId) {
        // 请求消息
        String message = RequestBuilder.buildModifyCardName(cardAccNum, newName);
        // accessId is ignored, and the message always carries the current cardAccNum and newName.
        return helper.execute("ModifyCardName", message);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.modify_card_name_clear) {
            nameInput.setText("");
        } else if (buttonId == R.id.modify_card_name_commit) {
            newName = nameInput.getText().toString();
            // Only an exactly empty string is refused, so text made only of spaces is still sent.
            if (newName.equals("")) {
                helper.showMessage(getString(R.string.input_card_name));
            } else {
                helper.sendRequest(this);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Finishes and stops observing, so later notifications no longer reach this activity.
        finish();
        observable.deleteObserver(this);
    }
}
