/*
 * Draws separators and white gaps under the rows of the home list built by MainPageAdapter.
 * getItemOffsets reserves space under each item: dividerHeight under most rows and funInterval
 * under function cells on the last function line. onDraw then paints into that space, using the
 * same adapter queries on item type and position. The RecyclerView's adapter must be a
 * MainPageAdapter, or the casts throw ClassCastException.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.scp50.R;
import com.lanmenix.util.Utility;

public class MainPageDecoration extends RecyclerView.ItemDecoration
{
    private Drawable divider;
    private int dividerHeight;
    private Paint paint;
    private int funInterval;

    public MainPageDecoration(Context context)
    {
        // The divider's intrinsic height also sets the gap reserved under every row that is not a
        // function cell.
        divider = context.getResources().getDrawable(R.drawable.split_horizontal);
        dividerHeight = divider.getIntrinsicHeight();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // This is the 20dp band left under the last line of function cells.
        funInterval = Utility.dp2px(context, 20);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        int count = parent.getChildCount();
        MainPageAdapter adapter = (MainPageAdapter) parent.getAdapter();
        if (adapter == null) return;
        // Only the currently attached children are visited, and each one's decoration starts at
        // its bottom edge, inside the space reserved by getItemOffsets.
        for (int i = 0; i < count; i++)
        {
            View view = parent.getChildAt(i);
            if (view == null) continue;
            int top = view.getBottom();
            int bottom = top + dividerHeight;
            int width = parent.getWidth();
            int position = parent.getChildLayoutPosition(view);
            int itemType = adapter.getItemViewType(position);
            switch (itemType)
            {
                case MainPageAdapter.TYPE_FUNCTION_GROUP:
                case MainPageAdapter.TYPE_CARD:
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                    break;
                case MainPageAdapter.TYPE_MESSAGE_GROUP:
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                    break;
                case MainPageAdapter.TYPE_FUNCTION_CHILD:
                    // Two white fills are painted: one band under the cell from the left edge to
                    // the cell's right edge, and one from that right edge to the parent's width
                    // reaching down to the bottom of the gap. Later cells paint over earlier ones,
                    // so the last cell's fill covers the whole row.
                    if (adapter.isLastFunLine(position))
                    {
                        c.drawRect(0, top, view.getRight(), top + funInterval,
                                paint);
                        c.drawRect(view.getRight(), view.getTop(), width,
                                view.getBottom() + funInterval, paint);
                        if (adapter.isLastFunItem(position))
                        {
                            // The divider sits at the bottom of the 20dp gap under the last
                            // function cell, ending at top + funInterval.
                            divider.setBounds(0, top + funInterval -
                                    dividerHeight, width, top + funInterval);
                            divider.draw(c);
                        }
                    }
                    break;
                case MainPageAdapter.TYPE_MESSAGE_CHILD:
                    // The final message row gets no divider, although getItemOffsets still
                    // reserves dividerHeight below it.
                    if (adapter.isLastItem(position)) break;
                    int paddingLeft = view.getPaddingStart();
                    // Filling the left padding white makes the divider appear indented by the
                    // row's paddingStart.
                    c.drawRect(0, top, paddingLeft, bottom, paint);
                    divider.setBounds(paddingLeft, top, width, bottom);
                    divider.draw(c);
                    break;
            }

        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state)
    {
        MainPageAdapter adapter = (MainPageAdapter) parent.getAdapter();
        int position = parent.getChildLayoutPosition(view);
        if (adapter == null) return;
        int itemType = adapter.getItemViewType(position);
        // Function cells not on the last line get no bottom offset; with four icons every cell is
        // on the last line.
        if (itemType == MainPageAdapter.TYPE_FUNCTION_CHILD)
        {
            if (adapter.isLastFunLine(position))
                outRect.bottom = funInterval;
        }
        else
            outRect.bottom = dividerHeight;
    }
}
