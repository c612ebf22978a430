/*
 * Opens the repair page through H5Activity by forcing the tag to "bx" and fixing the title.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;

/** 报修: 服务地址下的报修页面 ("h5/bx.html"). */
public class RepairActivity extends H5Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which reads "h5_tag" from the intent; an explicit "url"
        // extra would still take priority.
        getIntent().putExtra("h5_tag", "bx");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String title(String tag) {
        return "报修";
    }
}
