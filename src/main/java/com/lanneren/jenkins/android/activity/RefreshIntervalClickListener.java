package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Opens the sync interval dialog of the monitoring screen.
 */
class RefreshIntervalClickListener implements View.OnClickListener {

    private final MonitoringActivity activity;

    RefreshIntervalClickListener(MonitoringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This only opens the dialog; the activity handles the chosen interval.
        activity.showIntervalDialog();
    }
}
