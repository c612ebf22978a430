package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.smartandroid_standard.R;

import java.util.Objects;

/**
 * 列表行间分割线，组头及组头后的第一项不画。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight;

    public DividerDecoration(Context context) {
        Resources resources = context.getResources();
        divider = resources.getDrawable(R.drawable.split_horizontal);
        dividerHeight = divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        // Type 1 means a group header, as in ChooseEpAdapter. These skip rules must match those in
        // onDraw.
        int position = parent.getChildAdapterPosition(view);
        Objects.requireNonNull(parent.getAdapter());
        // 组头的顶部不需要设置
        if (parent.getAdapter().getItemViewType(position) == 1) {
            return;
        }
        // 组头后的第一项不需要设置
        if (parent.getAdapter().getItemViewType(position - 1) == 1) {
            return;
        }

        // Reserves divider height above every other row.
        outRect.top = dividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        int count = state.getItemCount();
        // The index runs over attached children. getChildAt returns null past the last attached
        // one, and those are skipped.
        for (int index = 0; index < count - 1; index++) {

            View child = parent.getChildAt(index);
            if (child == null) {
                continue;
            }

            int position = parent.getChildAdapterPosition(child);
            Objects.requireNonNull(parent.getAdapter());
            // 站在当前位置看上面位置的状态，若是组头的话就不给当前位置画下划线。
            // 组头本身不需要画
            if (parent.getAdapter().getItemViewType(position) == 1) {
                continue;
            }
            // 每组第一项之前的分割线在组名所在位置即可表示
            if (parent.getAdapter().getItemViewType(position - 1) == 1) {
                continue;
            }

            // The divider spans dividerHeight from the child's top, inset by the child's start and
            // end padding.
            int top = child.getTop();
            int bottom = top + dividerHeight;
            int left = child.getPaddingStart();
            int right = parent.getWidth() - child.getPaddingEnd();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
