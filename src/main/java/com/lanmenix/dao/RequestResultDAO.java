/*
 * Caches one result string per request key in the request-result table; an unknown key reads back
 * as null, and saving an existing key replaces its earlier value.
 */
package com.lanmenix.dao;

import com.lanmenix.entity.ReqResult;

class RequestResultDAO {

    static String getRequestResult(String key) {
        ReqResult reqResult = SessionHolder.getReqResultDao().load(key);
        return reqResult == null ? null : reqResult.getResult();
    }

    static void saveRequestResult(String key, String value) {
        ReqResult reqResult = new ReqResult(key, value);
        SessionHolder.getReqResultDao().insertOrReplace(reqResult);
    }
}
