package com.lanmenix.entity;

/**
 * One row of GLOBAL keyed by key. The value is a plain string.
 */
public class Global {

    private String key;

    private String globalValue; //全局数据

    public Global() {
    }

    public Global(String key, String globalValue) {
        this.key = key;
        this.globalValue = globalValue;
    }

    String getKey() {
        return key;
    }

    public String getGlobalValue() {
        return globalValue;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setGlobalValue(String globalValue) {
        this.globalValue = globalValue;
    }

}
