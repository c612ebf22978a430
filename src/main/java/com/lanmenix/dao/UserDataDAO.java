/*
 * Keeps per-account values under one primary key made by joining the account number and the key,
 * so "A1" and "name" are stored as "A1name". A missing row reads as null, and a save replaces the
 * row.
 */
package com.lanmenix.dao;

import com.lanmenix.entity.UserData;

class UserDataDAO {

    static String getUserData(String accNum, String key) {
        UserData userData = SessionHolder.getUserDataDao().load(accNum + key);
        return userData == null ? null : userData.getValue();
    }

    static void saveUserData(String accNum, String key, String value) {
        UserData userData = new UserData(accNum + key, value);
        SessionHolder.getUserDataDao().insertOrReplace(userData);
    }
}
