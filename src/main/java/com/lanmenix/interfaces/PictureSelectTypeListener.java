/*
 * Callback for the chosen picture source: camera (1) or album (2).
 */
package com.lanmenix.interfaces;

/**
 * 图片选择类型，照相或者图库
 */

public interface PictureSelectTypeListener {
    int TYPE_CAMERA = 1;
    int TYPE_ALBUM = 2;

    void onTypeChosen(int type);
}
