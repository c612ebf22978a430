/*
 * Draws separator lines around the statistics rows. getItemOffsets reserves one divider height
 * under every row and one more above each section header. onDraw paints into those gaps:
 * full-width lines above headers, before a following header and after the last visible child.
 * Between rows of the same section it draws a line inset 20dp, with white strips painted at both
 * edges.
 */
package com.lanmenix.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.scp50.R;
import com.lanmenix.util.Utility;

public class DealStatisticsDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    private Drawable divider;
    private int dividerHeight;
    private Paint paint;


    public DealStatisticsDecoration(Context context) {
        this.context = context;
        divider = context.getResources().getDrawable(R.drawable.split_horizontal);
        // The drawable's own height sets both the reserved gap and the height of the strip that is
        // drawn.
        dividerHeight = divider.getIntrinsicHeight();
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (view == null) continue;
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) continue;
            // A header row gets a full-width line in the gap reserved above it.
            if (adapter.getItemViewType(position) == DealStatisticsAdapter.TYPE_GROUP) {
                divider.setBounds(0, view.getTop() - dividerHeight, parent.getWidth(), view.getTop());
                divider.draw(c);
            }
            int bottom = view.getBottom();
            int dividerBottom = view.getBottom() + dividerHeight;
            // The last-child test comes first, so position + 1 is only queried when another child
            // follows.
            if (i == childCount - 1 || adapter.getItemViewType(position + 1) == DealStatisticsAdapter.TYPE_GROUP) {
                divider.setBounds(0, bottom, parent.getWidth(), dividerBottom);
                divider.draw(c);
            } else {
                // Inside a section the line is inset 20dp on each side, and white rectangles fill
                // both edges of the gap.
                int padding = Utility.dp2px(context, 20);
                c.drawRect(0, bottom, padding, dividerBottom, paint);
                divider.setBounds(padding, bottom, parent.getWidth() - padding, dividerBottom);
                divider.draw(c);

                divider.setBounds(parent.getWidth() - padding, bottom, parent.getWidth(), dividerBottom);
                c.drawRect(parent.getWidth() - padding, bottom, parent.getWidth(), dividerBottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;
        if (adapter.getItemViewType(position) == DealStatisticsAdapter.TYPE_GROUP) {
            // Only headers get top space, which matches the line onDraw draws above them.
            outRect.top = dividerHeight;
        }
        outRect.bottom = dividerHeight;
    }
}
