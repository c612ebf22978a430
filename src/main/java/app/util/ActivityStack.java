/*
 * Keeps a static map from tag to Activity and finishes the activity registered under a given tag.
 */
package app.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityStack {

    private static Map<String, Activity> activities = new HashMap<String, Activity>();

    /**
     * finish其中一个Activity
     */
    public static void finishActivity(String tag) {
        Set<String> keys = activities.keySet();
        if (keys.size() > 0) {
            for (String key : keys) {
                // Keys are unique, so at most one activity is finished, and its entry stays in the
                // map.
                if (tag.equals(key)) {
                    Activity activity = activities.get(key);
                    activity.finish();
                }
            }
        }
    }
}
