package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

/**
 * Deletes the edited account and its data once the user confirms.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    private final LoginActivity activity;

    ConfirmDeleteListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteAccount();
    }
}
