package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

import com.lanneren.jenkins.android.util.UserSortType;

/**
 * Sorts the user list by the order chosen in the sorting dialog (0 alphabetic, 1 recently active)
 * and closes the dialog.
 */
class SortingChoiceListener implements DialogInterface.OnClickListener {
    private final UserListActivity owner;

    SortingChoiceListener(UserListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position of the chosen item. Any value other than the recently-used one
        // sorts alphabetically.
        if (which == UserSortType.RECENTLY_USED_SORT) {
            owner.sortByRecentlyUsed();
        } else {
            owner.sortAlphabetically();
        }
        // Dismissed only after sorting, so the list already has its new order when the dialog
        // goes.
        dialog.dismiss();
    }
}
