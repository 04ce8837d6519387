package com.lanneren.jenkins.android.activity;

import android.widget.CompoundButton;

/**
 * Saves the four notification switches of a monitored job. Switching off the last one asks
 * whether the job should no longer be monitored at all.
 */
class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final MonitoredJobDetailsActivity activity;

    NotificationCheckListener(MonitoredJobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With all four switches off nothing is saved. The removal dialog decides what happens,
        // given the switch just turned off.
        if (!activity.successCheckBox.isChecked() && !activity.failureCheckBox.isChecked()
                && !activity.abortedCheckBox.isChecked() && !activity.unstableCheckBox.isChecked()) {
            activity.confirmRemoval(buttonView);
            return;
        }
        // All four states are written, not only the changed one, and then saved together.
        activity.monitoredJob.setTriggerNotificationOnSuccess(activity.successCheckBox.isChecked());
        activity.monitoredJob.setTriggerNotificationOnFailure(activity.failureCheckBox.isChecked());
        activity.monitoredJob.setTriggerNotificationOnAborted(activity.abortedCheckBox.isChecked());
        activity.monitoredJob.setTriggerNotificationOnUnstable(activity.unstableCheckBox.isChecked());
        activity.saveMonitoredJob(activity, activity.monitoredJob);
    }
}
