/*
 * An expandable list that draws a caller-supplied header pinned at the top for the group of the
 * first visible row, plus a footer row for load-more progress. OnHeaderUpdateListener supplies the
 * header and rebinds it to a group. onMeasure and onLayout size it, refreshHeader repositions it
 * on every scroll so the next group pushes it upward, and dispatchDraw paints it over the rows.
 * Touches inside the header go to its clickable children or become group clicks. When scrolling
 * stops at the last row, the footer shows a loading message and the FinishListener is called;
 * loadFinish or loadError then update the footer.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import app.pay.FinishListener;

public class PinnedHeaderListView extends ExpandableListView implements
        AbsListView.OnScrollListener {
    // Header view
    private View mHeaderView;

    private LinearLayout footParent;
    private TextView footPrompt;
    private ProgressBar footBar;
    /**
     * When false, the header is neither drawn nor given touches, though refreshHeader still lays
     * it out.
     */
    private boolean headVisibility = true;
    private FinishListener mListener; // 加载数据
    /**
     * Kept separately because taps on the pinned header never reach the list's own group handling,
     * so dispatchTouchEvent calls this listener directly.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener;

    private Context mContext;
    private OnHeaderUpdateListener mHeaderUpdateListener;

    public PinnedHeaderListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    // 监听 ListView 事件
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Skipped for an empty list, where there is no first group to pin.
        if (totalItemCount > 0) {
            refreshHeader();
        }
    }

    /**
     * Gestures that start inside the pinned header are handled here and return true, so they never
     * reach the rows beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        float xf = ev.getX();
        float yf = ev.getY();
        int x = (int) xf;
        int y = (int) yf;
        final int position = pointToPosition(x, y);
        // The event goes to the list when there is no visible header, when the touch lies outside
        // the header's vertical span, or when the gesture began outside the header. A DOWN outside
        // also clears the flag, so later moves into the header are not captured.
        if (mHeaderView == null || !headVisibility || y < mHeaderView.getTop()
                || y > mHeaderView.getBottom()
                || (ev.getAction() != MotionEvent.ACTION_DOWN && !mActionDownHappened)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mActionDownHappened = false;
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The clickable child under the finger is remembered at DOWN, so UP can check the
                // gesture ended on that same child.
                mTouchTarget = getTouchTarget(mHeaderView, x, y);
                mActionDownHappened = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                View view = getTouchTarget(mHeaderView, x, y);
                if (view == mTouchTarget && mTouchTarget.isClickable()) {
                    mTouchTarget.performClick();
                    invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
                } else {
                    // Otherwise the tap counts as a click on the group under the touch point,
                    // taken from the flat position computed at entry; -1 means no group there.
                    int groupPosition = getPackedPositionGroup(getExpandableListPosition(position));
                    if (groupPosition != -1 && mActionDownHappened && groupClickListener != null) {
                        groupClickListener.onGroupClick(this, mTouchTarget, groupPosition, getSelectedPosition());
                    }
                }
                mActionDownHappened = false;
            }
        }
        return ret;
    }

    // 监听 ListView 事件
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires only when scrolling settles with the last row visible. That row is the
        // footer, because getCount includes footer views.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && this.getLastVisiblePosition() == getCount() - 1) {
            if (mListener != null) {
                showFooterView();
                mListener.onFinish();
            }
        }
    }

    // 实现自定义组件的显示
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && headVisibility) {
            // drawChild is called directly because the header is painted here over the rows rather
            // than as one of the list's own items.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView == null) {
            return;
        }
        int top = mHeaderView.getTop();
        // Keeps the header's current top, which refreshHeader may have moved negative, and
        // reapplies only its size.
        mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView == null) {
            return;
        }
        // The header is measured with the list's own specs, and the results size every later
        // layout of it.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(onGroupClickListener);
        groupClickListener = onGroupClickListener;
    }

    protected void refreshHeader() {
        if (mHeaderView == null) {
            return;
        }
        int pos = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(pos));
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(pos + 1));
        // If the next row starts a new group, the header is pushed up by how far that row has
        // entered it. With header height 60 and the next row's top at 40, delta is 20, so the
        // header spans -20 to 40, less 1dp at the bottom.
        if (nextGroup == group + 1) {
            View view = getChildAt(1);
            if (view == null) {
                return;
            }
            if (view.getTop() <= mHeaderHeight) {
                int delta = mHeaderHeight - view.getTop();
                mHeaderView.layout(0, -delta, mHeaderWidth, mHeaderHeight
                        - delta - AppHelper.dpToPx(mContext, 1.0F));
            } else {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
        } else {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }
        if (mHeaderUpdateListener != null) {
            mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
        }
    }

    /**
     * 获取 HeaderView 中被触摸的子视图
     */
    private View getTouchTarget(View view, int x, int y) {
        // A header that is not a ViewGroup is its own target. Otherwise the first clickable child
        // containing the point wins, scanning from the last-drawn child down, and the header
        // itself is returned when none matches.
        if (!(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup parent = (ViewGroup) view;
        View target = null;
        int childCount = parent.getChildCount();
        boolean customOrder = isChildrenDrawingOrderEnabled();
        for (int i = childCount - 1; i >= 0; i--) {
            final int childIndex = customOrder ? getChildDrawingOrder(childCount, i) : i;
            final View child = parent.getChildAt(childIndex);
            if (isTouchPointInView(child, x, y)) {
                target = child;
                break;
            }
        }
        return target != null ? target : view;
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        // Bounds are inclusive on every side, and only clickable children count, so taps on plain
        // labels fall through to the header.
        return view.isClickable() && y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft() && x <= view.getRight();
    }

    public void setHeaderVisibility(boolean visibility) {
        headVisibility = visibility;
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        mHeaderUpdateListener = listener;
        // Null removes the header and zeroes its size, so layout, drawing and touch handling all
        // skip it.
        if (listener == null) {
            mHeaderView = null;
            mHeaderWidth = mHeaderHeight = 0;
            return;
        }
        mHeaderView = listener.getPinnedHeader();
        // The new header is bound to the current first group at once, then a layout pass measures
        // and places it.
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        listener.updatePinnedHeader(mHeaderView, group);
        requestLayout();
        postInvalidate();
    }

    public void setOnLoadingListener(FinishListener listener) {
        mListener = listener;
    }

    private int mHeaderWidth;
    private int mHeaderHeight;
    private boolean mActionDownHappened = false;
    private View mTouchTarget;

    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int groupPosition);
    }

    /**
     * Shows the footer with the error text and hides the spinner; the prompt's own visibility is
     * left unchanged.
     */
    public void loadError(String err) {
        footParent.setVisibility(View.VISIBLE);
        footBar.setVisibility(View.GONE);
        footPrompt.setText(err);
    }

    /**
     * 显示尾视图
     */
    public void showFooterView() {
        footParent.setVisibility(View.VISIBLE);
        footPrompt.setVisibility(View.VISIBLE);
        footBar.setVisibility(View.VISIBLE);
        footPrompt.setText(mContext.getString(R.string.is_loading));
        // Jumps to the last row so the footer's loading message is in view.
        this.setSelection(this.getCount() - 1);
    }

    /**
     * 隐藏尾视图
     */
    private void hideFooterView() {
        footParent.setVisibility(View.GONE);
    }

    /**
     * 完成加载
     */
    public void loadFinish() {
        hideFooterView();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        this.setFadingEdgeLength(0);
        // The list is its own scroll listener, so a later setOnScrollListener call would replace
        // header tracking and load-more detection.
        this.setOnScrollListener(this);
        this.setFooterDividersEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with the list as parent for layout params but not attached, since addFooterView
        // attaches it. Every constructor runs this, so the footer fields are set after
        // construction.
        View footer = inflater.inflate(R.layout.list_foot, this, false);
        this.addFooterView(footer);
        footParent = footer.findViewById(R.id.list_footer_parent);
        footPrompt = footer.findViewById(R.id.list_footer_msg);
        footBar = footer.findViewById(R.id.list_footer_bar);
    }
}
