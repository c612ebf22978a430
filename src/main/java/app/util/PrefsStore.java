/*
 * Singleton over one SharedPreferences file for reading and writing long values. init must run
 * before getLong or putLong, which otherwise throw NullPointerException.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static PrefsStore prefs;
    private SharedPreferences sp;

    private PrefsStore() {
    }

    /**
     * 单例
     */
    public static PrefsStore getInstance() {
        if (prefs == null) {
            prefs = new PrefsStore();
        }
        return prefs;
    }

    /**
     * 初始化方法
     */
    public void init(Context ctx) {
        // Only the first call's context is used; later calls leave the opened preferences
        // unchanged.
        if (sp == null) {
            sp = ctx.getSharedPreferences("sollator_config.xml", Context.MODE_PRIVATE);
        }
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }


    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        // commit blocks until the write finishes and reports whether it succeeded.
        return editor.commit();
    }

}
