/*
 * Tests VirtualCard, the payment-code screen opened from Main. read decodes the QR bitmap on
 * screen the way a scanner would, and the test server's payByCode charges that code. A covered
 * charge opens PaySuccess with the amount, and one the wallet cannot cover opens FailedActivity.
 * The code is replaced once its time passes, also after the screen was stopped and resumed.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmenix.smartandroid_standard.R;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The payment code from the home tab's top button; a merchant's device charges it, the order poll shows PaySuccess.
public class VirtualCardTest extends CardAppTestBase {
    /** What a merchant's scanner reads from the code on the screen. */
    private static String read(VirtualCard card) {
        // The bitmap comes from the ImageView's drawable, and its ARGB pixels are copied row by
        // row for ZXing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.virtual_card_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        try {
            // PURE_BARCODE tells the reader the image holds only the code, with nothing around it
            // to search; any decoding failure becomes an AssertionError, so an unreadable code
            // fails the test.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static VirtualCard showCode() {
        Main main = logInToMain("zhangsan", "123456");
        tap(main, R.id.main_page_card_package);
        return open(nextStarted(main), VirtualCard.class);
    }

    @Test
    public void codeChargedByAMerchantTurnsIntoPaySuccess() {
        VirtualCard card = showCode();
        String code = read(card);

        tap(card, R.id.virtual_card_qr);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // a new code when GetQRCode's Time has passed; a merchant that scanned the one before still gets it paid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        runUntil(() -> !read(card).equals(code));
        assertNotEquals(code, read(card));

        // payByCode gives null for an accepted charge and the refusal message otherwise, which
        // then leads to PaySuccess or FailedActivity.
        assertNull(server.payByCode("D0101", code, "6.80"));
        PaySuccess success = open(nextStarted(card), PaySuccess.class);
        assertEquals("6.80", ((TextView) success.findViewById(R.id.pay_success_real)).getText().toString());
    }

    @Test
    public void codeKeepsRefreshingAfterTheUserComesBack() {
        Main main = logInToMain("zhangsan", "123456");
        tap(main, R.id.main_page_card_package);
        ActivityController<VirtualCard> screen = show(VirtualCard.class, nextStarted(main));
        VirtualCard card = screen.get();
        String code = read(card);
        // away for longer than GetQRCode's Time, then back
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        runUntil(() -> !read(card).equals(code));
        screen.start().resume();
        String back = read(card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        runUntil(() -> !read(card).equals(back));
        assertNotEquals(back, read(card));
    }

    @Test
    public void chargeTheWalletCannotCoverShowsTheFailedPage() {
        VirtualCard card = showCode();
        // An amount far above the balance is refused with the server's message, and the screen
        // moves to the failure page.
        assertEquals("余额不足", server.payByCode("D0101", read(card), "100000"));
        FailedActivity failed = open(nextStarted(card), FailedActivity.class);
        assertTrue(texts(failed.getWindow().getDecorView()).contains(card.getString(R.string.pay_failed)));
    }
}
