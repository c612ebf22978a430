/*
 * Scans reader codes built by the test server and checks the success page text. The server's
 * recorded QR events confirm that each scan reached it. Further tests cover a code the app cannot
 * read, a camera that refuses to open, and Scan started with extra data=1, where Scan returns the
 * raw text as its result instead of acting on it.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.CameraStandIn;

// Scan an event or door reader's code (QREvent) and see its success page; the camera and unreadable codes.
public class ScanTest extends ScanTestBase {
    private static String successText(Activity from) {
        // Opens the started intent as SuccessActivity and returns the text of its whole window.
        SuccessActivity done = open(nextStarted(from), SuccessActivity.class);
        return texts(done.getWindow().getDecorView());
    }

    @Test
    public void eventAndDoorCodesSignInAndOpen() {
        Main main = logInToMain("zhangsan", "123456");
        Scan scan = scan(main, server.readerCode("E01"));
        assertTrue(successText(scan).contains(scan.getString(R.string.event_success)));
        scan = scan(main, server.readerCode("G01"));
        assertTrue(successText(scan).contains(scan.getString(R.string.open_request_sent)));
        // Both event records must be present; containsAll ignores their order and any other
        // recorded events.
        assertTrue(server.qrEvents().containsAll(java.util.List.of("10001,4,E01,1", "10001,5,G01,2")));
    }

    @Test
    public void codeItCannotReadGetsTheCodesOwnMessage() {
        // An unreadable code shows the expired-code message and starts nothing.
        Scan scan = scan("http://example.com/pay?code=notacode");
        assertEquals(scan.getString(R.string.expire_qr_code), toast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void aCameraThatWillNotOpenShowsThePermissionAlert() {
        // The refusal is set before scanning, so opening the camera fails and the permission alert
        // shows its open_camera_failed text.
        CameraStandIn.refuse(true);
        Scan scan = scan("x");
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.permission_alert_msg);
        assertEquals(scan.getString(R.string.open_camera_failed), msg.getText().toString());
    }

    @Test
    public void anH5PageGetsTheRawTextBack() {
        CameraStandIn.show("ROOM-301");
        logInToMain("zhangsan", "123456");
        // With data=1, Scan finishes after one read, so the test waits for isFinishing before
        // reading the result intent.
        Scan scan = show(Scan.class, new Intent(RuntimeEnvironment.getApplication(), Scan.class).putExtra("data", 1)).get();
        runUntil(scan::isFinishing);
        assertEquals("ROOM-301", shadowOf(scan).getResultIntent().getStringExtra("data"));
    }
}
