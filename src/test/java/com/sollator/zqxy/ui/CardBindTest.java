/*
 * Drives card binding from the service home. openScanner grants camera and location permissions
 * and opens the card scanner, and scanReader hands the scanner view a frame holding a reader's
 * code. The next started screen is the bind loading screen, whose dialogs each test answers. The
 * outcome is checked in the card status stored in the "adminInfo" preferences and, after
 * unbinding, in the service's login record. The three reader codes lead to a bind then unbind, a
 * card bound to another user, and a reader that needs the bind command sent again.
 */
package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.sollator.jxing.ScannerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.drawable.ViewIds;
import app.run.AppLauncher;
import app.util.AppUtils;

// Job Z12: scan a card reader's code, bind the card swiped on it, see it and unbind it; a card bound to another user.
public class CardBindTest extends UtilityTestBase {
    /** The camera hands the scanner view a frame that shows the reader's code. */
    private static void scanReader(CardScanActivity scan, String code) throws WriterException {
        // decode must return true here, so a frame that cannot be read fails the test at the scan
        // rather than later, when no next screen has started.
        assertTrue(((ScannerView) scan.findViewById(ViewIds.capture_preview)).decode(AppLauncher.frameOf(code)));
    }

    /** The user has let the app use the camera and location; the service home's card entry opens the scanner. */
    private static CardScanActivity openScanner(String accNum) {
        // The permissions are granted before the entry is tapped, so the scanner screen starts
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return from(openHome(accNum), ViewIds.my_card_bind, CardScanActivity.class);
    }

    private static int storedCardStatus() {
        // The stored user info carries cardStatus, which the tests expect to be 1 after a bind and
        // 0 before a bind and after an unbind.
        return AppUtils.getUserInfo(RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", 0)).cardStatus;
    }

    @Test
    public void bindsTheReadersCardThenUnbindsIt() throws Exception {
        CardScanActivity scan = openScanner("10003");
        scanReader(scan, "RD1001");
        CardBindLoadingActivity loading = open(nextStarted(scan), CardBindLoadingActivity.class);
        assertDialogShows("确认是否绑定该卡片");
        tapDialog("确定");
        CardBindSucessActivity bound = open(nextStarted(loading), CardBindSucessActivity.class);
        // The status is already stored when the success screen opens, while the card's text on
        // that screen still has to be waited for.
        assertEquals(1, storedCardStatus());
        runUntil(() -> texts(bound.getWindow().getDecorView()).contains("20260001"));
        // The title joins the project, the card kind and the card number.
        assertEquals("北校区 校园卡 20260001", ((TextView) bound.findViewById(ViewIds.menu_title)).getText().toString());

        tap(bound, ViewIds.card_unbind_tv);
        assertDialogShows("确认是否解绑该卡片");
        tapDialog("确定");
        runUntil(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedCardStatus());
        // The service's side is checked as well: the login record it returns now carries
        // cardStatus 0.
        assertTrue(utility.hostLogin("10003").contains("\"cardStatus\":0"));
    }

    @Test
    public void cardBoundToAnotherUserGetsItsDialog() throws Exception {
        CardScanActivity scan = openScanner("10004");
        scanReader(scan, "RD1002");
        CardBindLoadingActivity loading = open(nextStarted(scan), CardBindLoadingActivity.class);
        assertDialogShows("该卡片已被绑定");
        tapDialog("确定");
        // Confirming the already-bound dialog ends the loading screen, and the stored status stays
        // 0 because nothing was bound.
        assertTrue(loading.isFinishing());
        assertEquals(0, storedCardStatus());
    }

    @Test
    public void readerWithoutTheBindCommandIsSentItAgain() throws Exception {
        CardScanActivity scan = openScanner("10004");
        scanReader(scan, "RD1003");
        open(nextStarted(scan), CardBindLoadingActivity.class);
        assertDialogShows("读卡器未收到绑卡指令，请重新发送");
        tapDialog("确定");
        // After confirming, the flow returns to the bind confirmation instead of ending the
        // screen.
        assertDialogShows("确认是否绑定该卡片");
    }
}
