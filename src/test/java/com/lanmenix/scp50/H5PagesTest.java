/*
 * Tests H5 pages hosted in WebViews, either on Main's bills tab or in the Web activity. page()
 * waits for the expected URL, downloads that page's HTML again from the server and maps each
 * bridge link by its action name. call() hands a link to the WebView client as if the page had
 * followed it. The app's answer is the last URL it loaded, which reply() unpacks as
 * javascript:native.<callback>(json). Scanner and photo-picker results are delivered back through
 * Robolectric's activity shadows, and the answers to the page are checked.
 */
package com.lanmenix.scp50;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.lanmenix.popwindow.PictureTypePickerDialog;
import com.lanmenix.smartandroid_standard.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Jobs: the card service's H5 pages (bills tab, card bill, pay, attendance, face recognition) and the app's answers to their bridge calls.
public class H5PagesTest extends CardAppTestBase {
    @Test
    public void billTabLoadsTheBillPageAndAnswersItsBridgeCalls() throws Exception {
        Main main = logInToMain("zhaoliu", "246810");
        ((ViewPager) main.findViewById(R.id.main_pages)).setCurrentItem(1);
        WebView web = main.findViewById(R.id.web_view);
        // Tab index 1 holds the bills WebView, and its URL carries JumpMod=bill.
        Map<String, String> calls = page(web, "JumpMod=bill");
        assertEquals("5.1.21.1010", reply(call(web, calls, "getAppVersion"), "sendAppVersion").getString("data"));
        call(web, calls, "setNativeHeadColor");
        assertEquals(0xFF1E6FD9, main.getWindow().getStatusBarColor());
        call(web, calls, "upBrightness");
        assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0);
        call(web, calls, "reBrightness");
        // A brightness of -1 is the window's "no override" value, which means the system setting
        // applies again.
        assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0);
        assertEquals("1002-3", scan(main, web, calls, "1002-3"));
        // openUploadImg shows PictureTypePickerDialog. Its "choose" entry starts a picker, whose
        // result is delivered with the photo's URI.
        call(web, calls, "openUploadImg");
        ((PictureTypePickerDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.picture_take_picker_choose).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        JSONObject image = reply(shadowOf(web).getLastLoadedUrl(), "sendImgInfo");
        assertEquals("1", image.getString("code"));
        // Only the length of the image data is checked, not its content.
        assertTrue(image.getString("data").length() > 100);
    }

    @Test
    public void billTabKeepsTheScanItDeliveredWhenMainResumes() throws Exception {
        Main main = logInToMain("zhaoliu", "246810");
        ((ViewPager) main.findViewById(R.id.main_pages)).setCurrentItem(1);
        WebView web = main.findViewById(R.id.web_view);
        Map<String, String> calls = page(web, "JumpMod=bill");
        assertEquals("1002-3", scan(main, web, calls, "1002-3"));
        String delivered = shadowOf(web).getLastLoadedUrl();
        // If resuming reloads the page or sends a second answer, the last loaded URL changes and
        // the assertion below fails.
        leaveAndReturn();   // as after the scanner: Main resumes once the result is in
        // The loop waits up to 1.5 s for any change and exits early if the URL changes.
        long settled = System.currentTimeMillis() + 1500;
        runUntil(() -> !delivered.equals(shadowOf(web).getLastLoadedUrl()) || System.currentTimeMillis() > settled);
        assertEquals(delivered, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cardBillAndPayOpenTheirPagesInWebWhichAnswersTheBridgeAndCloses() throws Exception {
        Main main = logInToMain("zhaoliu", "246810");
        // tapText is retried until the card-package entry shows in the home menu.
        runUntil(() -> tapText(main.getWindow().getDecorView(), main.getString(R.string.card_package)));
        CardPackage cards = open(nextStarted(main), CardPackage.class);
        ListView list = cards.findViewById(R.id.card_package_list);
        // Row 0 is card 1001, as the CardEpId check on the bill URL shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        CardDetail detail = open(nextStarted(cards), CardDetail.class);
        tap(detail, R.id.card_detail_bill);
        Web bill = open(nextStarted(detail), Web.class);
        WebView web = bill.findViewById(R.id.web_view);
        Map<String, String> calls = page(web, "JumpMod=bill");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("CardEpId=1001"));
        assertEquals("5.1.21.1010", reply(call(web, calls, "getAppVersion"), "sendAppVersion").getString("data"));
        assertEquals("1001-7", scan(bill, web, calls, "1001-7"));
        // The detail screen stays under the bill page, so its pay button opens a second Web.
        tap(detail, R.id.card_detail_pay);
        Web pay = open(nextStarted(detail), Web.class);
        assertTrue(title(pay).contains("<h3>校园支付</h3>"));
        // closeWin makes the Web activity finish itself.
        call(pay.findViewById(R.id.web_view), page(pay.findViewById(R.id.web_view), "Type=1"), "closeWin");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void attendanceFromTheHomeMenuAndFaceRecognitionFromMineOpenTheirPages() throws Exception {
        Main main = logInToMain("zhaoliu", "246810");
        runUntil(() -> tapText(main.getWindow().getDecorView(), main.getString(R.string.attendance)));
        assertTrue(title(open(nextStarted(main), Web.class)).contains("<h3>考勤记录</h3>"));
        ((ViewPager) main.findViewById(R.id.main_pages)).setCurrentItem(2);
        // The Mine tab's view is created after the page switch, so the test waits for it.
        runUntil(() -> main.findViewById(R.id.mine_face) != null);
        main.findViewById(R.id.mine_face).performClick();
        assertTrue(title(open(nextStarted(main), Web.class)).contains("<h3>人脸采集</h3>"));
    }

    /** The page the WebView loads (the card service's), and its bridge links by action. */
    private static Map<String, String> page(WebView web, String query) throws IOException {
        // String.valueOf turns a null URL, before anything has loaded, into "null", so contains
        // never throws.
        runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(query));
        // Group 1 is the bridge URL and group 2 is the link text, which is used as the action
        // name. If two links share a name, the later one wins in the map.
        Matcher link = Pattern.compile("<a href=\"(com\\.lanmenix\\.h5call://[^\"]+)\">(\\w+)</a>").matcher(html(web));
        Map<String, String> calls = new HashMap<>();
        while (link.find()) calls.put(link.group(2), link.group(1));
        return calls;
    }

    private static String html(WebView web) throws IOException {
        // The HTML is fetched from the URL the WebView loaded, not read from the WebView.
        return new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), UTF_8);
    }

    private static String title(Web page) throws IOException {
        WebView web = page.findViewById(R.id.web_view);
        // Any loaded URL is enough. The callers then check for a heading in the page.
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return html(web);
    }

    /** The page follows one of its bridge links; the app's answer is the javascript: it loads back, if any. */
    private static String call(WebView web, Map<String, String> calls, String action) {
        // The client must claim the link by returning true. If the action is absent from the map,
        // a null URL is passed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, calls.get(action)));
        // If the app loads no answer, this is still the page URL, and reply's prefix check fails.
        return shadowOf(web).getLastLoadedUrl();
    }

    private static JSONObject reply(String js, String callback) throws JSONException {
        String prefix = "javascript:native." + callback + "(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // For "javascript:native.sendScanInfo({...})", dropping the prefix and the final ")"
        // leaves the JSON object.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    /** openScan: the scanner opens for its text, which goes back to the page. */
    private static String scan(Activity host, WebView web, Map<String, String> calls, String text) throws JSONException {
        call(web, calls, "openScan");
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(Scan.class.getName(), scan.getComponent().getClassName());
        // The scanner gets int extra "data" set to 1. The -1 default makes the assertion fail when
        // the extra is missing.
        assertEquals(1, scan.getIntExtra("data", -1));
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", text));
        return reply(shadowOf(web).getLastLoadedUrl(), "sendScanInfo").getString("data");
    }

    /** A photo in the gallery. */
    static Uri photo() throws IOException {
        // A 64×48 bitmap in a single color is written to a temp file as PNG. The quality argument
        // has no effect for PNG.
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E8B57);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
