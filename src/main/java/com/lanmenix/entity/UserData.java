package com.lanmenix.entity;

/**
 * One row of USER_DATA keyed by key. The value is a plain string.
 */
public class UserData {

    private String key;

    private String value; //账户数据

    public UserData() {
    }

    public UserData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setValue(String value) {
        this.value = value;
    }

}
