/*
 * List that asks for more data when the user stops scrolling at the bottom. One inflated footer
 * holds a prompt and a progress bar. Scroll-stop events make it visible and call the listener, and
 * the host ends each load with loadFinish, which hides the footer, or loadError, which shows a
 * message.
 */
package com.lanmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmenix.smartandroid_standard.R;

import app.pay.FinishListener;

/**
 * ListView with a loading footer: when scrolling stops with the last row visible, the footer shows
 * the loading prompt and the listener is asked for the next page.
 */
public class LoadableListView extends ListView implements AbsListView.OnScrollListener {
    private View footParent;
    private TextView footPrompt;
    private View footBar;
    private FinishListener mListener; // 加载数据

    public LoadableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setFooterDividersEnabled(false);
        View footer = LayoutInflater.from(context).inflate(R.layout.list_foot, this, false);
        // Added as a non-selectable footer, and it counts in getCount, which the bottom check
        // depends on.
        addFooterView(footer, null, false);
        footParent = footer.findViewById(R.id.list_footer_parent);
        footPrompt = footer.findViewById(R.id.list_footer_msg);
        footBar = footer.findViewById(R.id.list_footer_bar);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动且最后一行（尾视图）可见时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && mListener != null) {
            // Runs on every scroll stop at the bottom, including while an earlier load is still
            // pending.
            footParent.setVisibility(View.VISIBLE);
            footBar.setVisibility(View.VISIBLE);
            footPrompt.setText(R.string.is_loading);
            mListener.onFinish();
        }
    }

    public void setOnLoadingListener(FinishListener listener) {
        mListener = listener;
    }

    /**
     * 加载失败：隐藏进度条，在尾视图显示信息
     */
    public void loadError(String err) {
        footParent.setVisibility(View.VISIBLE);
        // Only the progress bar is hidden; the footer stays on screen with the error text.
        footBar.setVisibility(View.GONE);
        footPrompt.setText(err);
    }

    /**
     * 完成加载：隐藏尾视图
     */
    public void loadFinish() {
        footParent.setVisibility(View.GONE);
    }
}
