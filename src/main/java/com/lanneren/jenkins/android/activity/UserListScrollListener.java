package com.lanneren.jenkins.android.activity;

import android.widget.AbsListView;

/**
 * Allows swipe-to-refresh on the user list only while the list is scrolled to its top.
 */
class UserListScrollListener implements AbsListView.OnScrollListener {
    private final UserListActivity owner;

    UserListScrollListener(UserListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atTop = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
        owner.swipeRefresh.setEnabled(atTop);
    }
}
