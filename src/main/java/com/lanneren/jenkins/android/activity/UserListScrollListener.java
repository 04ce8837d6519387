package com.lanneren.jenkins.android.activity;

/**
 * Allows swipe-to-refresh on the user list only while the list is scrolled to its top.
 */
class UserListScrollListener extends NodeScrollListener {

    UserListScrollListener(UserListActivity owner) {
        // Hands the activity's swipe layout to the shared scroll logic.
        super(owner.swipeRefresh);
    }
}
