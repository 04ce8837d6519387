package com.lanneren.jenkins.android.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

/**
 * Two roles, by constructor: on the login screen's trust-certificates box it shows the warning
 * icon beside the box while the box is checked; on the monitoring screen's list it opens the
 * details of the clicked monitored job.
 */
class JobItemClickListener implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private MonitoringActivity monitoringActivity;
    private Drawable warningImg;

    JobItemClickListener(LoginActivity activity, Drawable warningImg) {
        this.warningImg = warningImg;
    }

    JobItemClickListener(MonitoringActivity activity) {
        this.monitoringActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.setCompoundDrawables(null, null, isChecked ? warningImg : null, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        monitoringActivity.openJobDetails(monitoringActivity.jobs.get(position));
    }
}
