package com.lanmenix.entity;

/**
 * One row of REQ_RESULT keyed by key. The value is a plain string.
 */
public class ReqResult {

    private String key;

    private String result; //请求结果

    public ReqResult() {
    }

    public ReqResult(String key, String result) {
        this.key = key;
        this.result = result;
    }

    String getKey() {
        return key;
    }

    public String getResult() {
        return result;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setResult(String result) {
        this.result = result;
    }

}
