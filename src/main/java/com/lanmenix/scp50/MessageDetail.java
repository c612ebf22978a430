/*
 * Shows one notice passed in through the launching intent and lists its attachments, each of which
 * opens in BroadcastAffix when tapped. onCreate fills the title, author, body and time from intent
 * extras, then starts a request whose query is built from the notice number saved by loadDetail.
 * When the request succeeds, loadAffixes rebuilds the affixes list from the GetBroadcastAffix
 * result and adds one row per entry. Each row's tag is its index in that list, which onClick uses
 * to find the attachment again.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageDetail extends BaseActivity implements View.OnClickListener, SelectionListener {

    private AppHelper dataRequest;

    /**
     * Backing list for the attachment rows. Row tags are indexes into it, so it must not be
     * reordered after the rows are built.
     */
    private ArrayList<HashMap<String, String>> affixes;

    /**
     * Set in loadDetail and read by shouldAccept, so it has to be set before the request starts.
     */
    private String newsNum;

    private void showAffixes(ArrayList<HashMap<String, String>> affixes) {
        LinearLayout affixList = (LinearLayout) findViewById(R.id.message_detail_affix);

        for (int index = 0; index < affixes.size(); index++) {
            View item = LayoutInflater.from(this).inflate(
                    R.layout.affix_info, affixList, false);

            TextView name = (TextView) item.findViewById(R.id.affix_info_name);
            TextView length = (TextView) item.findViewById(R.id.affix_info_size);

            HashMap<String, String> affix = affixes.get(index);
            name.setText(affix.get("AffixName"));

            // A missing length leaves the size text empty. A non-numeric one makes parseInt throw
            // NumberFormatException.
            String len = affix.get("AffixLength");
            if (len != null)
                length.setText(formatSize(Integer.parseInt(len)));

            // The index tag lets the shared onClick handler map the tapped row back to its entry
            // in affixes.
            item.setTag(Integer.valueOf(index));
            item.setOnClickListener(this);

            affixList.addView(item);
        }
    }

    private String formatSize(int size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // Anything under 1 MiB is shown in K, so 512 bytes gives "0.50K". 1572864 bytes divides to
        // 1 whole MiB and gives "1.50M".
        if (size / (1024 * 1024) == 0)
            return decimalFormat.format((float) size / 1024) + "K";
        else
            return decimalFormat.format((float) size / (1024 * 1024)) + "M";
    }

    private void loadDetail() {
        TextView title = (TextView) findViewById(R.id.message_detail_title);
        TextView author = (TextView) findViewById(R.id.message_detail_author);
        TextView content = (TextView) findViewById(R.id.message_detail_content);
        TextView time = (TextView) findViewById(R.id.message_detail_time);

        Intent intent = getIntent();

        // Saved for shouldAccept, which builds the attachment query from it.
        newsNum = intent.getStringExtra("NewsNum");

        Bundle data = intent.getExtras();

        if (data == null)
            return;

        title.setText(data.getString("Title"));
        author.setText(data.getString("OptName"));
        // The body arrives as HTML and is rendered as styled text rather than shown with its tags.
        content.setText(Html.fromHtml(data.getString("Content")));
        time.setText(data.getString("OptTime"));

        String showAuthor = data.getString("ShowOptName");
        // The author is shown when ShowOptName is absent or "1", and hidden for any other value.
        author.setVisibility(showAuthor == null || showAuthor.equals("1") ?
                View.VISIBLE : View.GONE);
    }

    private void loadAffixes() {
        affixes = new ArrayList<>();
        new AppHelper(this).fillRequestResult("GetBroadcastAffix", affixes);

        showAffixes(affixes);
    }

    @Override
    public void onSelect(int selection) {
        dataRequest.dismissProgressDialog();
    }

    @Override
    public void onChange(int selection) {
        dataRequest.dismissProgressDialog();
        // The progress dialog is closed first, then the rows are added from the stored result.
        loadAffixes();
    }

    @Override
    public boolean shouldAccept(int selection) {
        String query = ServiceRequests.queryBroadcast(newsNum);
        return dataRequest.sendRequest("GetBroadcastAffix", query);
    }

    @Override
    public void onClick(View v) {
        // The tag set in showAffixes is this row's index in affixes.
        int index = (Integer) v.getTag();

        HashMap<String, String> affix = affixes.get(index);
        Intent intent = new Intent(this, BroadcastAffix.class);

        // Only the file id, name and length are forwarded; the attachment screen gets nothing else
        // from this notice.
        intent.putExtra("FileID", affix.get("FileID"));
        intent.putExtra("AffixName", affix.get("AffixName"));
        intent.putExtra("AffixLength", affix.get("AffixLength"));

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);

        setTitleText(getString(R.string.message_detail));

        // Runs before the request is started so newsNum is set by the time shouldAccept builds its
        // query.
        loadDetail();

        // Assigned before startRequest because the callbacks use this helper to close the progress
        // dialog.
        dataRequest = new AppHelper(this);
        dataRequest.showProgressDialog();
        dataRequest.startRequest(this);
    }
}
