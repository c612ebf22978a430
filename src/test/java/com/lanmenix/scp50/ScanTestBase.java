package com.lanmenix.scp50;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.CameraStandIn;

/** The QR jobs: a code in front of the camera stand-in, scanned from the home tab's scan button. */
public abstract class ScanTestBase extends CardAppTestBase {
    @Before
    public void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Logs in as zhangsan, holds the code up to the camera and taps scan on the home tab. */
    protected static Scan scan(String code) {
        return scan(logInToMain("zhangsan", "123456"), code);
    }

    protected static Scan scan(Main main, String code) {
        CameraStandIn.show(code);
        tap(main, R.id.main_page_scan);
        return open(nextStarted(main), Scan.class);
    }

    /** Types the pay password on the keypad of the password dialog. */
    protected static void typePassword(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View keyboard = dialog.findViewById(R.id.input_password_keyboard);
        for (char digit : digits.toCharArray()) keyboard.findViewWithTag(digit - '0').performClick();
    }
}
