/*
 * Keeps simple string values in a preferences file of their own for each account, named from
 * DataAccess's account number at construction time. load and save instead pass the stored request
 * name to DataAccess. With the one-argument constructor that name is null.
 */
package com.lanmenix.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmenix.dao.DataAccess;

/**
 * 当前账户的本地存储：键值对存在以账号命名的SharedPreferences里；
 * 带请求名构造时，load/save读写该请求最近一次的应答（DataAccess）。
 */
public class AccountStorage {
    private final SharedPreferences preferences;
    private final String requestName;

    public AccountStorage(Context context) {
        this(context, null);
    }

    public AccountStorage(Context context, String requestName) {
        // The account number is read only here, so an instance keeps using the same file even if
        // the current account changes later.
        preferences = context.getSharedPreferences("account_" + DataAccess.getAccNum(), Context.MODE_PRIVATE);
        this.requestName = requestName;
    }

    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public void putValue(String key, String value) {
        // apply() writes to disk asynchronously, but getValue sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, String value) {
        putValue(key, value);
    }

    public String load() {
        return DataAccess.getRequestResult(requestName);
    }

    public void save(String result) {
        DataAccess.saveRequestResult(requestName, result);
    }

    public void close() {
    }
}
