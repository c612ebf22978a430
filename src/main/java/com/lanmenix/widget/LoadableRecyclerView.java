/*
 * Fires the registered FinishListener each time scrolling comes to rest with the last adapter item
 * on screen, so the caller can load more data. The last visible position comes from whichever
 * layout manager is attached. For a staggered grid it is the maximum across spans. For a linear or
 * grid layout it is the single value that layout reports.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.pay.FinishListener;

public class LoadableRecyclerView extends RecyclerView {

    private FinishListener listener;

    public LoadableRecyclerView(Context context) {
        super(context);
    }

    public LoadableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state is checked, so intermediate drag and settle steps never trigger the
        // listener.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPos;
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layoutManager;
                int[] lastVisibleItems = new int[staggered.getSpanCount()];
                staggered.findLastVisibleItemPositions(lastVisibleItems);
                // Each span reports its own last visible item; the largest across all spans
                // is taken as the list's last.
                lastVisibleItemPos = -1;
                for (int pos : lastVisibleItems) {
                    lastVisibleItemPos = Math.max(lastVisibleItemPos, pos);
                }
            }
            else {
                LinearLayoutManager linear;
                // GridLayoutManager extends LinearLayoutManager, so both share
                // findLastVisibleItemPosition. With no layout manager set, the cast yields null
                // and the method returns early.
                if (layoutManager instanceof GridLayoutManager) {
                    linear = (GridLayoutManager) layoutManager;
                }
                else {
                    linear = (LinearLayoutManager) layoutManager;
                    if(linear == null) {
                        return;
                    }
                }
                lastVisibleItemPos = linear.findLastVisibleItemPosition();
            }
            // getItemCount() - 1 is the last adapter index, so with 20 items the listener fires
            // once position 19 is visible. The child-count check keeps an empty list from firing,
            // where a reported -1 would otherwise satisfy -1 >= -1.
            if (layoutManager.getChildCount() > 0
                    && lastVisibleItemPos >= layoutManager.getItemCount() - 1) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnLoadingListener(FinishListener listener) {
        this.listener = listener;
    }
}
