/*
 * Draws separators and white gap areas under the rows of the home list, choosing the look from the
 * view type that HomeAdapter reports for each position. getItemOffsets reserves space under each
 * child: either the divider's intrinsic height, or a 20dp gap for menu grid cells that show a
 * separator. onDraw then paints into that same space after asking the adapter the same questions
 * (isSeparatorVisible, isLastMenuItem, isLastPosition). The two methods must stay in agreement,
 * because onDraw draws below each child's bottom edge on the assumption that the offset was
 * reserved. The parent's adapter is cast to HomeAdapter, so this decoration only works with that
 * adapter.
 */
package app.adapter;

import android.content.Context;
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

/*该类是用于绘制一个卡片加多个栏目的分割线*/
public class DividerDecoration2
		extends RecyclerView.ItemDecoration
{
	private int dividerHeight;							//分割线占用的高度
	private Drawable divider;							//分割线
	private Paint paint;								//用于绘制间隔处的白色矩形
	private int padding;								//子项下方间隔的高度

	public DividerDecoration2(Context context) {
		divider = context.getResources().getDrawable(R.drawable.split_horizontal);
		// The divider's own height sets both the reserved strip and the drawn bounds, so changing
		// the drawable changes row spacing.
		dividerHeight = divider.getIntrinsicHeight();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		// Gap under visible menu cells, in pixels; also used to size the white rectangles in
		// onDraw.
		padding = AppHelper.dpToPx(context, 20.0F);
	}

	/*该方法作用是让RecyclerView子项的bottom预留一段距离来绘制分割线*/
	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
		HomeAdapter adapter = (HomeAdapter) parent.getAdapter();
		// A view being removed can report -1 here; HomeAdapter.getItemViewType(-1) returns -1,
		// which falls to the else branch and reserves dividerHeight.
		int position = parent.getChildLayoutPosition(view);

		if (adapter == null) return;
		int viewType = adapter.getItemViewType(position);

		// Menu cells reserve nothing at all when isSeparatorVisible is false, so the first row of
		// a grid with more than four cells sits directly on the next row.
		if (viewType == 2) {
			//子项超过四个时，第一行子项不预留间隔
			if (adapter.isSeparatorVisible(position))
				outRect.bottom = padding;
		}
		else
			outRect.bottom = dividerHeight;				//让其她项预留分割线的高度
	}

	/*该方法是在RecyclerView已经绘制完子项后再绘制子项间的分割线*/
	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDraw(c, parent, state);
		// Only attached children are visited, so the work grows with the visible rows, not with
		// the adapter size.
		int childCount = parent.getChildCount();	//根据当前屏幕显示的子项数一共绘制多少分割线
		HomeAdapter adapter = (HomeAdapter) parent.getAdapter();
		for (int i = 0; i < childCount; i++) {
			View childView = parent.getChildAt(i);
			if (childView == null) continue;
			// Everything is drawn from the child's bottom edge down into the space reserved by
			// getItemOffsets.
			int dividerTop = childView.getBottom();
			//除第二类子项外都有dividerHeight的预留高度
			int dividerBottom = dividerTop + dividerHeight;
			int dividerRight = parent.getWidth();
			int position = parent.getChildLayoutPosition(childView);

			// Returning here, rather than continuing, stops all drawing when the list has no
			// adapter.
			if (adapter == null) return;
			int viewType = adapter.getItemViewType(position);

			switch (viewType) {
				case 0:
				case 1://在前两种项与其下条目的分割处绘制普通的分割线
					// Card row and group header get a full-width divider in their reserved strip.
					divider.setBounds(0, dividerTop, dividerRight, dividerBottom);
					divider.draw(c);
					break;
				case 2:
					/*未预留间隔的子项不绘制矩形*/
					if (!adapter.isSeparatorVisible(position)) break;

					/*矩形坐标以RecyclerView的最左端为基准*/
					//在子项下方及右侧绘制白色矩形作为间隔
					c.drawRect(0, dividerTop,
							childView.getRight(), dividerTop + padding, paint);
					// Fills from the cell's right edge to the list's right edge, down to the
					// bottom of the gap. ItemDecoration.onDraw paints before the children, so
					// cells further right cover their part of this rectangle.
					c.drawRect(childView.getRight(), childView.getTop(),
							dividerRight, childView.getBottom() + padding, paint);

					/*最后一个子项在间隔底部绘制分割线*/
					if (!adapter.isLastMenuItem(position)) break;
					// Places the divider flush with the bottom of the gap: with the cell bottom at
					// 300, padding 40 and dividerHeight 2, it spans 338 to 340.
					int dividerTop1 = dividerTop + padding - dividerHeight;
					divider.setBounds(0, dividerTop1, dividerRight, dividerTop1 + dividerHeight);
					divider.draw(c);
					break;
				case 3:
					// The news header gets the same full-width divider as types 0 and 1.
					divider.setBounds(0, dividerTop, dividerRight, dividerBottom);
					divider.draw(c);
					break;
				case 4:
					// The final message row keeps its reserved strip (only type 2 skips it) but no
					// divider is drawn in it.
					if (adapter.isLastPosition(position))
						break;
					// The white rectangle covers the strip under the row's start padding, and the
					// divider begins at paddingStart, so message separators are inset to line up
					// with the row content.
					int paddingStart = childView.getPaddingStart();
					c.drawRect(0, dividerTop, paddingStart, dividerBottom, paint);
					divider.setBounds(paddingStart, dividerTop, dividerRight, dividerBottom);
					divider.draw(c);
					break;
			}
		}
	}
}
