/*
 * A TextView with only the layout-inflation constructor; its icons come from compound drawable
 * attributes in the layout.
 */
package com.sollator.zqxy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 带图标的文字 (图标由布局的 drawableLeft 等给出). */
public class DrawableTextView extends TextView {
    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
