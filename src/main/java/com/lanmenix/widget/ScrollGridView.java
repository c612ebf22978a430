/*
 * A GridView that measures tall enough to hold all its rows instead of being limited to the height
 * its parent offers.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView
{
    public ScrollGridView(Context context)
    {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // An AT_MOST height spec with this very large bound lets GridView take the full height its
        // rows need.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
                536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }
}
