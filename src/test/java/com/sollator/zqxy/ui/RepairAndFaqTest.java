package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.drawable.R;
import app.drawable.ViewIds;

// Job Z13: repair and FAQ, pages the service serves, each under its title.
public class RepairAndFaqTest extends UtilityTestBase {
    /** The page the screen loads, as the service serves it. */
    private static String page(H5Activity screen, String title) throws IOException {
        assertEquals(title, ((TextView) screen.findViewById(ViewIds.menu_title)).getText().toString());
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(utility.baseUrl()));
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void repairAndFaqShowTheServicePages() throws IOException {
        MainUserActivity main = openHome("10001");
        assertTrue(page(from(main, ViewIds.my_question, H5Activity.class), "常见问题").contains("<h3>常见问题</h3>"));
        // The repair page must contain a POST form.
        assertTrue(page(from(main, ViewIds.my_repair_layout, RepairActivity.class), "报修").contains("<form method=\"post\">"));
    }
}
