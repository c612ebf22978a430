/*
 * Window animation choices for TipsDialog; setAnimType maps Fadein to a platform animation.
 */
package com.sollator.zqxy.widget;

/** 提示框出现时的动画. */
public enum AnimType {
    Fadein
}
