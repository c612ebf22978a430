/*
 * Stores one string per key in the global table; a read of a missing key returns null, and a save
 * overwrites any row already under that key.
 */
package com.lanmenix.dao;

import com.lanmenix.entity.Global;

class GlobalDataDAO {

    static String getGlobalData(String key) {
        Global global = SessionHolder.getGlobalDao().load(key);
        return global == null ? null : global.getGlobalValue();
    }

    static void saveGlobalData(String key, String value) {
        Global global = new Global(key, value);
        SessionHolder.getGlobalDao().insertOrReplace(global);
    }
}
