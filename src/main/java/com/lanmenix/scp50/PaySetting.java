/*
 * Turns fingerprint payment on or off after the user proves the payment password. A click first
 * checks device support. Then either fingerprint authentication, when fingerprint pay is already
 * in use, or a password popup supplies the password. Both paths send a random number request
 * followed by CheckPassword. On success the password and the switch's new state are saved; on
 * failure, dismissal or cancel the switch is flipped back, since the click has already toggled it.
 */
package com.lanmenix.scp50;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.RequiresApi;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import app.pay.DismissListener;
import app.pay.MessageListener;
import app.pay.SelectionListener;

import auth.AuthManager;
import auth.AuthResultListener;
import auth.CancelListener;

public class PaySetting extends BaseActivity
        implements View.OnClickListener, MessageListener, DismissListener,
        AuthResultListener, CancelListener, SelectionListener {

    private AppHelper dataRequest;

    private CheckBox fingerprintSwitch;

    /**
     * Password to verify. It is set from the popup in onMessage, or from local storage after a
     * fingerprint match.
     */
    private String password;

    private boolean verifyPassword(String password) {
        String query = ServiceRequests.queryRandomNumber();
        boolean result = dataRequest.sendRequest("GetRandomNumber", query);

        if (result) {
            query = ServiceRequests.verifyPassword(DataAccess.getAccNum(), password,
                    dataRequest.getRandomNumber());

            result = dataRequest.sendRequest("CheckPassword", query);
        }

        return result;
    }

    private void toggleSwitch() {
        // Inverts the checked state, undoing the toggle the click already made.
        boolean check = !fingerprintSwitch.isChecked();
        fingerprintSwitch.setChecked(check);
    }

    @Override
    public void onSelect(int selection) {
        dismissPopup();
        dataRequest.showLastMessage();
        toggleSwitch();
    }

    @Override
    public void onChange(int selection) {
        dismissPopup();

        DataAccess.savePassword(password);
        // Stores whatever state the click left the switch in.
        DataAccess.setFingerPrintPayStatus(fingerprintSwitch.isChecked());
    }

    @Override
    public boolean shouldAccept(int selection) {
        return verifyPassword(password);
    }

    @Override
    public void onDismiss() {
        toggleSwitch();
    }

    @Override
    public void onError() {
        // An authentication error falls back to the password popup.
        showPopupWithListener(this, this);
    }

    @Override
    public void onSucceeded() {
        // A fingerprint match reuses the password already stored locally rather than asking for
        // one.
        password = DataAccess.getPassword();
        dataRequest.startRequest(this);
    }

    /**
     * A single failed attempt leaves the switch unchanged. It is reverted only on cancel,
     * dismissal or a failed check.
     */
    @Override
    public void onAttemptFailed() {

    }

    @Override
    public void onCancel() {
        toggleSwitch();
    }

    @Override
    public void onMessage(String code) {
        password = code;
        dataRequest.startRequest(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Status 0 leads to the no-fingerprint toast; the switch is forced off and nothing is
        // verified.
        if (dataRequest.getDeviceStatus() == 0) {
            dataRequest.showToast(getString(R.string.no_fingerprint));
            fingerprintSwitch.setChecked(false);
            return;
        }

        // Fingerprint authentication is only offered when fingerprint pay is already enabled and
        // the status is 1. Otherwise the password popup is used.
        if (DataAccess.isUseFingerPrintPay() && dataRequest.getDeviceStatus() == 1) {
            AuthManager authManager = new AuthManager(this, this);
            authManager.setCancelListener(this);
            authManager.authenticate();
        } else
            showPopupWithListener(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_setting);

        dataRequest = new AppHelper(this);
        setTitleText(getString(R.string.pay_setting));

        fingerprintSwitch = (CheckBox) findViewById(R.id.pay_setting_switch);
        // Shown checked only when the stored setting is on and the device status is 1.
        fingerprintSwitch.setChecked(DataAccess.isUseFingerPrintPay()
                && dataRequest.getDeviceStatus() == 1);
        fingerprintSwitch.setOnClickListener(this);
    }
}
