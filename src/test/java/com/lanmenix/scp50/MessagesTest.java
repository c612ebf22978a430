package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.LoadableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Job: the notices (Messages, a page of 15 at a time), a notice's detail (MessageDetail) and its attachments
// (BroadcastAffix downloads one and hands it to a viewer).
public class MessagesTest extends CardAppTestBase {
    /** From the home tab's "latest news" header to the notices list. */
    private static Messages openMessages(Main main) {
        RecyclerView home = HomeTest.home(main);
        for (int i = 0; i < home.getChildCount(); i++)
            if (texts(home.getChildAt(i)).startsWith("最新消息")) home.getChildAt(i).performClick();
        return open(nextStarted(main), Messages.class);
    }

    /** The user scrolls down until the list's end shows, and stops there (the list laid out taller than the test screen). */
    private static void scrollToEnd(LoadableListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void noticesPageInAndADetailsAttachmentDownloadsAndOpens() throws Exception {
        Messages messages = openMessages(logInToMain("zhangsan", "123456"));
        LoadableListView list = messages.findViewById(R.id.message_expanded_list);
        runUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals(15 + 1, list.getCount());   // the first page and the loading footer
        scrollToEnd(list);
        runUntil(() -> list.getCount() == 16 + 1);
        assertEquals(16 + 1, list.getCount());   // zhangsan sees 16 notices (one is another institution's)

        list.performItemClick(null, 0, 0);   // the newest: 校园卡补办说明, with two attachments
        MessageDetail detail = open(nextStarted(messages), MessageDetail.class);
        assertEquals("校园卡补办说明|一卡通中心|", texts(detail.findViewById(R.id.message_detail_title)) + texts(detail.findViewById(R.id.message_detail_author)));
        assertEquals("补办校园卡请携带身份证到一卡通中心办理。", texts(detail.findViewById(R.id.message_detail_content)).replace("|", "").trim());
        LinearLayout affixes = detail.findViewById(R.id.message_detail_affix);
        runUntil(() -> affixes.getChildCount() == 2);
        assertTrue(texts(affixes), texts(affixes).startsWith("补办申请表.txt|0.07K|办理流程.txt|"));

        affixes.getChildAt(0).performClick();
        BroadcastAffix download = open(nextStarted(detail), BroadcastAffix.class);
        Intent view = nextStarted(download);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content://com.lanmenix.smartandroid_standard.provider/cache/" + Uri.encode("补办申请表.txt"), view.getData().toString());
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "补办申请表.txt");
        assertEquals("校园卡补办申请表：姓名、学号、联系电话、补办原因。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(download.isFinishing());
    }

    @Test
    public void aRefusedPageShowsTheServiceMessageInTheFooter() {
        Main main = logInToMain("zhangsan", "123456");
        AppHelper helper = new AppHelper(main);   // the session ends on the server (logged out elsewhere)
        assertTrue(helper.sendRequest("Logout", ServiceRequests.bindDevice(DataAccess.getAccNum(), helper.getAndroidId())));
        Messages messages = openMessages(main);
        runUntil(() -> texts(messages.findViewById(R.id.message_expanded_list)).contains("未登录"));
        assertTrue(texts(messages.findViewById(R.id.message_expanded_list)).contains("未登录或登录已失效，请重新登录"));
    }
}
