package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

/**
 * Closes the delete-account dialog and keeps the account.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {

    CancelDeleteListener(LoginActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
