/*
 * Socket callbacks keyed by socket id: a communication hook that returns a boolean, plus success
 * and failure.
 */
package com.lanmenix.interfaces;

/**
 * 通信监听
 */

public interface OnCommunicationListener {
    boolean onCommunication(int socketId);
    void onSucceed(int socketId);
    void onFailed(int socketId);
}
