/*
 * Turns swipe-to-refresh on only while the node list is at its top, checked on each scroll event.
 */
package com.lanneren.jenkins.android.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * Allows swipe-to-refresh on the node list only while the list is scrolled to its top.
 */
class NodeScrollListener implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout refreshLayout;

    NodeScrollListener(NodeListActivity owner) {
        // Reads the owner's refresh layout once, so that layout must exist before this listener is
        // built.
        this(owner.mRefreshLayout);
    }

    NodeScrollListener(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list is at the top when its first item is shown and that item's top is not above the
        // list, or when there are no rows; an item scrolled 10px up has top -10, so refresh is
        // off.
        boolean atTop = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
        refreshLayout.setEnabled(atTop);
    }
}
