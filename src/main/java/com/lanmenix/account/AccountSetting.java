/*
 * Shows a two-row security settings list for changing the password and setting security questions,
 * and opens the matching screen for the row that is tapped. It also implements the server
 * callbacks: any work type sends GetPasswordQuestion, success opens FindPassword with Type "2",
 * and failure shows the server's error message.
 */
package com.lanmenix.account;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanmenix.common.FindPassword;
import com.lanmenix.common.PwdQuestionSet;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.smartandroid_standard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountSetting extends ListActivity implements OnCommunicationListener
{
    private ServerRequest apiClient;

    /**
     * The order of rows here fixes the positions handled in onListItemClick: 0 is change password
     * and 1 is security setting.
     */
    private ArrayList<HashMap<String, String>> getData()
    {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        HashMap<String, String>item = new HashMap<String, String>();
        item.put("setting_data", getResources().getString(R.string.modify_password));
        data.add(item);

        item = new HashMap<String, String>();
        item.put("setting_data", getString(R.string.security_setting));
        data.add(item);

        return data;
    }

    @Override
    public void onSucceed(int workType)
    {
        Intent intent = new Intent(this, FindPassword.class);
        intent.putExtra("Type", "2");
        startActivity(intent);
    }

    @Override
    public void onFailed(int workType)
    {
        apiClient.showErrorMessage();
    }

    /**
     * workType is not read; every call sends the same GetPasswordQuestion request and returns
     * whether it succeeded.
     */
    @Override
    public boolean onCommunication(int workType)
    {
        boolean result = false;
        String data;
        String api;
        data = RequestBuilder.buildPasswordQuestionRequest();
        api = "GetPasswordQuestion";
        result = apiClient.request(api, data);

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_setting);
        apiClient = new ServerRequest(this);
        // The title is set through apiClient, so apiClient must be created before this call.
        apiClient.setTitleText(getString(R.string.safe_center));
        SimpleAdapter adapter = new SimpleAdapter(this, getData(),
                R.layout.account_setting_item,
                new String[] {"setting_data"}, new int[]{R.id.account_setting_item_text});
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        Intent intent;
        switch (position)
        {
            case 0:
            {
                // ModifyAccPassword receives Type "2", the same value AccountLogin passes to
                // FindPassword.
                intent = new Intent(AccountSetting.this, ModifyAccPassword.class);
                intent.putExtra("Type", "2");
                startActivity(intent);

                break;
            }

            case 1:
            {
                intent = new Intent(this, PwdQuestionSet.class);
                startActivity(intent);
                break;
            }
        }
    }
}
