/*
 * Draws separators between the rows of a RecyclerView whose adapter is a RechargeAdapter, only
 * above rows of view type 2, 3 or 4. getItemOffsets reserves dividerHeight pixels above those
 * rows, and onDraw paints into exactly that gap. The gap gets a white block across the first 20dp,
 * and the divider drawable fills the rest of the width. Both methods cast the adapter to
 * RechargeAdapter, so the decoration only works on lists backed by that adapter, or with no
 * adapter at all.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

/**
 * @ClassName: SplitDecoration
 * @Description: 绘制列表项之间的分割线
 */

public class SplitDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private Drawable divider;
    private int dividerHeight;
    private int margin;

    public SplitDecoration(Context context) {
        Resources resources = context.getResources();
        divider = resources.getDrawable(R.drawable.split_horizontal);
        // The drawable's intrinsic height sets both the reserved gap and the painted strip, so the
        // drawable needs a defined height.
        dividerHeight = divider.getIntrinsicHeight();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        margin = AppHelper.dpToPx(context, 20.0F);
    }

    /**
     * 需要分割线Item的偏移量
     *
     * @param outRect outRect
     * @param itemView itemView
     * @param parent parent
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView,
                               RecyclerView parent, @NonNull RecyclerView.State state) {
        RechargeAdapter rc = (RechargeAdapter) parent.getAdapter();
        int position = parent.getChildLayoutPosition(itemView);
        // With no adapter, the item gets no offset.
        if (rc == null) {
            return;
        }
        int viewType = rc.getItemViewType(position);
        // Rows of any other view type get no gap, and onDraw paints nothing for them either.
        if (viewType == 2 ||
                viewType == 3 ||
                viewType == 4) {
            outRect.top = dividerHeight;
        }
    }

    /**
     * 绘制分割线
     *
     * @param cas     canvas
     * @param parent parent
     */
    @Override
    public void onDraw(@NonNull Canvas cas, @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {
        super.onDraw(cas, parent, state);
        int childCount = parent.getChildCount();
        RechargeAdapter rcAdapter = (RechargeAdapter) parent.getAdapter();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                // The strip covers the dividerHeight pixels just above the child, which is the gap
                // reserved in getItemOffsets; for example, a child top of 300 and a height of 2
                // give top 298 and bottom 300.
                int top = child.getTop() - dividerHeight;
                int bottom = top + dividerHeight;
                int right = parent.getWidth();
                int position = parent.getChildLayoutPosition(child);
                // This return sits inside the loop, so a null adapter stops drawing for all
                // children, not just this one.
                if (rcAdapter == null) {
                    return;
                }
                int viewType = rcAdapter.getItemViewType(position);
                if (viewType == 2 ||
                        viewType == 3 ||
                        viewType == 4) {
                    // The white block covers x from 0 to margin, and the divider starts at margin,
                    // so the line looks indented from the left edge.
                    cas.drawRect(0, top, margin, bottom, paint);
                    divider.setBounds(margin, top, right, bottom);
                    divider.draw(cas);
                }
            }
        }
    }
}
