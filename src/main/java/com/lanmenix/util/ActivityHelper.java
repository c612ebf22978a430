/*
 * Subclass of ServerRequest that only forwards the Context to its constructor and adds nothing.
 */
package com.lanmenix.util;

import android.content.Context;

/**
 * ServerRequest的另一个名字（最早版本的部分页面用它）。
 */
public class ActivityHelper extends ServerRequest {
    public ActivityHelper(Context context) {
        super(context);
    }
}
