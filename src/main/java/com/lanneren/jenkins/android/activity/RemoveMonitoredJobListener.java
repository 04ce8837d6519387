/*
 * Runs when the user confirms the dialog.
 */
package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;

/**
 * Stops monitoring the job shown and closes its details screen.
 */
class RemoveMonitoredJobListener implements DialogInterface.OnClickListener {

    private final MonitoredJobDetailsActivity activity;

    RemoveMonitoredJobListener(MonitoredJobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The job is removed first, then the dialog is dismissed and the details screen finished,
        // so the screen closes only after the removal call returns.
        MonitoringActivity.removeMonitoredJob(activity, activity.monitoredJob);
        dialog.dismiss();
        activity.finish();
    }
}
