/*
 * Lets the user edit the server address. onCreate prefills the saved value or a built-in default.
 * The confirm button normalizes the text and saves it through DataAccess before closing.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

public class ServerSetting extends BaseActivity implements View.OnClickListener {

    private AppHelper dialogs;
    private EditText addressInput;

    @Override
    public void onClick(View v) {
        StringBuilder url = new StringBuilder();
        url.append(addressInput.getText().toString());
        // Empty input keeps the screen open with a toast and saves nothing.
        if (url.toString().equals("")) {
            dialogs.showToast("请输入服务地址");
            return;
        } else {
            if (!url.toString().startsWith("http://")
                    && !url.toString().startsWith("https://")) {
                url.insert(0, "http://");
            }
            if (url.charAt(url.length() - 1) == '/') {
                url.deleteCharAt(url.length() - 1);
            }
        }
        // Saving happens only after normalization, and the screen then closes with no
        // confirmation.
        DataAccess.saveServerAddress(url.toString());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_setting);
        dialogs = new AppHelper(this);
        setTitleText("设置");

        addressInput = findViewById(R.id.server_setting_address);
        Button confirm = findViewById(R.id.server_setting_confirm);

        String url = DataAccess.getServerAddress();
        // 初始化服务地址
        if (url != null && !url.equals("")) {
            addressInput.setText(url);
        } else {
            addressInput.setText("http://203.0.113.23:8080/easytong_app");
        }

        // 将光标移到末尾
        addressInput.setSelection(addressInput.getText().length());

        confirm.setOnClickListener(this);
    }
}
