/*
 * Changes the account password from the old, new and confirmation fields. onClick checks the input
 * and stores the trimmed old and new passwords in fields that shouldAccept later reads.
 * shouldAccept fetches a random number and only then sends the change request that includes it. On
 * success the new password is saved locally and a success page is opened. The activity also
 * registers with CallbackObservable so that its update call closes the screen, and onDestroy
 * removes the registration.
 */
package com.lanmenix.scp50;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.Observable;
import java.util.Observer;

public class ModifyPassword extends BaseActivity implements View.OnClickListener, SelectionListener, Observer {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private AppHelper dataRequest;

    /**
     * Set in onClick and read by shouldAccept and onChange, so they hold the values of the last
     * accepted click.
     */
    private String oldPassword;
    private String newPassword;

    @Override
    public void onSelect(int selection) {
        dataRequest.showLastMessage();
    }

    @Override
    public void onChange(int selection) {
        // The locally stored password is replaced only after the change request succeeded.
        DataAccess.savePassword(newPassword);

        // Registered just before opening the success page, so a later notification from
        // CallbackObservable finishes this screen through update.
        CallbackObservable.getInstance().addObserver(this);

        dataRequest.openSuccessPage(getString(R.string.modify_result),
                getString(R.string.modify_password_success));
    }

    @Override
    public boolean shouldAccept(int selection) {
        String query = ServiceRequests.queryRandomNumber();
        // The change request needs the random number returned here, so a failure at this step
        // means the change is never sent.
        boolean result = dataRequest.sendRequest("GetRandomNumber", query);

        if (result) {
            query = ServiceRequests.changePassword(
                    DataAccess.getAccNum(),
                    oldPassword, newPassword, dataRequest.getRandomNumber());

            result = dataRequest.sendRequest("ModifyAccPassword", query);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        oldPassword = oldPasswordInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        // All three inputs are trimmed, so leading or trailing spaces never count as part of a
        // password.
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        // Checks run in order: empty old password, empty new password, then mismatch. The request
        // starts only when all pass.
        if (oldPassword.equals(""))
            dataRequest.showToast(getString(R.string.empty_original_pwd));
        else if (newPassword.equals(""))
            dataRequest.showToast(getString(R.string.empty_new_pwd));
        else if (!newPassword.equals(confirmPassword))
            Toast.makeText(this, getString(R.string.different_password), Toast.LENGTH_SHORT).show();
        else
            dataRequest.startRequest(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);

        dataRequest = new AppHelper(this);
        setTitleText(getString(R.string.modify_password));

        oldPasswordInput = (EditText) findViewById(R.id.modify_password_old);
        newPasswordInput = (EditText) findViewById(R.id.modify_password_new);
        confirmPasswordInput = (EditText) findViewById(R.id.modify_password_confirm);

        Button complete = (Button) findViewById(R.id.modify_password_complete);
        complete.setOnClickListener(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the shared observable keeps no reference to a destroyed activity.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
