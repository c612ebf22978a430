// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): the members the app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    boolean isRefreshing();

    boolean isLoading();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
