/*
 * Tests the update offer. offer sets the version entries the test server returns, and prompt waits
 * for the update dialog over a given screen. Confirming downloads the package into the external
 * cache and starts the installer. Cancelling keeps Login open for an optional offer and closes
 * Main for a forced one, and a file id the server lacks ends in a failure toast.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.popwindow.DownloadDialog;
import com.lanmenix.smartandroid_standard.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Job: app update. After GetVersionInfo, Login and Main offer a newer version (UpgradeChecker); confirming downloads
// it (DownloadDialog, DownloadFile) and hands it to the installer; cancelling a forced version closes the screen.
public class UpgradeTest extends CardAppTestBase {
    /** The stand-in offers version 5.1.22.0301 (file 21), forced from the given version on. */
    private static void offer(String fileId, String forceVersion) {
        // FileID selects the file the download fetches; an id the server lacks makes the download
        // fail.
        server.setVersion("Version", "5.1.22.0301");
        server.setVersion("FileID", fileId);
        server.setVersion("ForceVersion", forceVersion);
    }

    @After
    public void offerTheInstalledVersionAgain() {
        // Each test changes the server's version entries, so all three are put back after every
        // test.
        server.setVersion("Version", "5.1.21.1010");
        server.setVersion("FileID", "1");
        server.setVersion("ForceVersion", "5.1.19.1130");
    }

    /** The update prompt over the screen. */
    private static CommonAlertDialog prompt(Activity screen) {
        // Comparing the dialog's base context with the screen ensures the prompt belongs to this
        // screen, not one left from an earlier screen such as Login.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == screen);
        return (CommonAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginOffersTheNewerVersionWhichDownloadsAndGoesToTheInstaller() throws Exception {
        offer("21", "5.1.19.1130");
        Login login = openLogin();
        CommonAlertDialog prompt = prompt(login);
        assertEquals("发现新版本( 5.1.22.0301 )", ((TextView) prompt.findViewById(R.id.common_alert_dialog_title)).getText().toString());
        prompt.findViewById(R.id.common_alert_dialog_confirm).performClick();
        // Confirming replaces the prompt with the download dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);

        Intent install = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives the package through a content URI of the app's provider rather
        // than a file path; the file itself is read back from the external cache.
        assertEquals("content://com.lanmenix.smartandroid_standard.provider/cache/scp50.apk", install.getData().toString());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "scp50.apk");
        assertEquals("一卡通 5.1.22.0301 安装包（演示用内容）", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancellingAnOptionalVersionStaysAndAForcedOneClosesTheScreen() {
        offer("21", "5.1.19.1130");
        Login login = openLogin();
        prompt(login).findViewById(R.id.common_alert_dialog_cancel).performClick();
        assertFalse(login.isFinishing());

        // Raising ForceVersion to the offered version makes the prompt shown after login a forced
        // one, so cancelling it finishes Main.
        server.setVersion("ForceVersion", "5.1.22.0301");
        Main main = open(logIn(login, "zhangsan", "123456"), Main.class);
        prompt(main).findViewById(R.id.common_alert_dialog_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedDownloadShowsItsMessage() {
        offer("99", "5.1.19.1130");   // no such file on the service
        prompt(openLogin()).findViewById(R.id.common_alert_dialog_confirm).performClick();
        assertEquals("下载失败", toast());
    }
}
