/*
 * Builds each row of the monitoring list from a monitored job, showing its name and the ball image
 * chosen for its color; rows are reused as the list scrolls.
 */
package com.lanneren.jenkins.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.widget.JobListViewFactory;
import com.lanneren.jenkins.app.R;

/**
 * List adapter of the monitoring screen: one row per monitored job with its name and ball color,
 * over the activity's job list.
 */
class MonitoredJobAdapter extends ArrayAdapter<MonitoredJob> {

    MonitoredJobAdapter(Context context, MonitoringActivity activity) {
        // The activity's jobs list is handed to ArrayAdapter as its data, so getItem reads the job
        // at that position in the activity's list.
        super(context, R.layout.monitored_job_row, activity.jobs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is, and only a missing row is inflated, not attached,
        // since the list adds it.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.monitored_job_row, parent, false);
        }
        // Both views are set on every call, because a reused row still shows the job it was last
        // bound to.
        MonitoredJob job = getItem(position);
        ((TextView) row.findViewById(R.id.tv_job_name)).setText(job.getName());
        ((ImageView) row.findViewById(R.id.iv_ball)).setImageResource(
                JobListViewFactory.getBallForColor(getContext(), job.getColor()));
        return row;
    }
}
