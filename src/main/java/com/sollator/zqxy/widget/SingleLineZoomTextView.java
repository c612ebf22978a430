/*
 * Keeps the text on one line by shrinking its size in 1 px steps until it fits the view's width
 * minus padding and compound drawables. The check runs after every onDraw. It measures with a copy
 * of the view's paint, and setTextSize applies only the final size.
 */
package com.sollator.zqxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 
 * 单行TextView，文字超出可用宽度时逐步缩小字号
 * 
 * 
 */
public class SingleLineZoomTextView extends AppCompatTextView
{
	// 当前字体大小
	private float currentTextSize;
	private Paint paint;

	private float measureTextWidth(float textSize, String text)
	{
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	private void zoomTextToWidth(String text, int viewWidth)
	{
		if (viewWidth <= 0)
			return;
		currentTextSize = getTextSize();
		paint = new Paint();
		paint.set(getPaint());
		Drawable[] drawables = getCompoundDrawables();
		int drawableWidth = 0;
		for (int i = 0; i < drawables.length; i++)
		{
			if (drawables[i] != null)
				drawableWidth += drawables[i].getBounds().width();
		}

		// For example, width 300, paddings 10 and 10, drawable padding 5 and one 24 px drawable
		// leave 251 px for the text. With no room left, the size stays unchanged.
		final int widthLimit = viewWidth - getPaddingLeft() - getPaddingRight()
				- getCompoundDrawablePadding() - drawableWidth;
		if (widthLimit <= 0)
			return;
		// The size only ever shrinks here, so text that later becomes shorter keeps the smaller
		// size.
		while (measureTextWidth(currentTextSize, text) > widthLimit)
		{
			currentTextSize -= 1;
			paint.setTextSize(currentTextSize);
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
	}

	/**
	 * Resizing after the draw takes effect on a later draw, since setTextSize requests a new
	 * layout and redraw.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		CharSequence text = getText();
		zoomTextToWidth(text.toString(), getWidth());
	}

	protected SingleLineZoomTextView()
	{
		super(null);
	}

	public SingleLineZoomTextView(Context context)
	{
		super(context);
	}

	public SingleLineZoomTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
