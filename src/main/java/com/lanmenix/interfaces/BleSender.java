/*
 * Declares three Bluetooth operations, each receiving a HashMap of string keys and values named
 * result.
 */
package com.lanmenix.interfaces;

import java.util.HashMap;

/**
 * 蓝牙接口
 */

public interface BleSender {
    void getStatus(HashMap<String, String> result);
    void openValve(HashMap<String, String> result);
    void getDealRec(HashMap<String,String> result);
}
