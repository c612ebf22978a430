/*
 * Callback reporting the list position of a photo that was deleted.
 */
package com.lanmenix.interfaces;

/**
 * 照片删除监听
 */

public interface OnPicDeletedListener {
    void onPicDeleted(int position);
}
