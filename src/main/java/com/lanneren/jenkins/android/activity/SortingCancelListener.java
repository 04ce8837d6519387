package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

/**
 * Closes the user list's sorting dialog without changing the order.
 */
class SortingCancelListener implements DialogInterface.OnClickListener {
    private final UserListActivity owner;

    SortingCancelListener(UserListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog held by the activity, not the one passed in. Which button was pressed
        // does not matter.
        owner.dialog.dismiss();
    }
}
