/*
 * Single no-argument callback signalling that a change has finished.
 */
package com.lanmenix.interfaces;

public interface OnChangeFinishedListener {
    void onChangeFinished();
}
