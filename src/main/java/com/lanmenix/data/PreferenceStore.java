/*
 * Reads string values from the app's default SharedPreferences, which are opened once in the
 * constructor.
 */
package com.lanmenix.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 读取应用的默认设置（SharedPreferences）。
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String read(String key) {
        // Returns null for a missing key; a non-string value under the key makes getString throw
        // ClassCastException.
        return preferences.getString(key, null);
    }
}
