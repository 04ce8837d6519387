package com.lanneren.jenkins.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the details of the clicked job in the monitoring screen's list.
 */
class JobItemClickListener implements AdapterView.OnItemClickListener {

    private final MonitoringActivity monitoringActivity;

    JobItemClickListener(MonitoringActivity activity) {
        this.monitoringActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the activity's jobs directly. The adapter must list those same
        // jobs in the same order.
        monitoringActivity.openJobDetails(monitoringActivity.jobs.get(position));
    }
}
