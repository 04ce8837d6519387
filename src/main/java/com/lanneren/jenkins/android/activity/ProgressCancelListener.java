package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

import com.lanneren.jenkins.android.session.LoginManager;

/**
 * Aborts the running login when the user cancels the login screen's progress dialog.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The activity is not kept; cancelling acts on LoginManager alone.
     */
    ProgressCancelListener(LoginActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LoginManager.cancel();
    }
}
