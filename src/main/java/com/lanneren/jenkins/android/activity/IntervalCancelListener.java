package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

/**
 * Closes the sync interval dialog and keeps the stored interval.
 */
class IntervalCancelListener implements DialogInterface.OnClickListener {

    IntervalCancelListener(MonitoringActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
