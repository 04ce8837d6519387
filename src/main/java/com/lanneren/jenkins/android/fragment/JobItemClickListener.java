package com.lanneren.jenkins.android.fragment;

import android.view.View;

import com.lanneren.jenkins.android.network.response.BaseJob;
import com.lanneren.jenkins.android.util.JobHolder;

/**
 * Click on a job list row (the row's tag is its job): records the job as the chosen one, in the
 * folder the list shows, and hands it to the fragment.
 */
class JobItemClickListener implements View.OnClickListener {
    private final JobListFragment fragment;

    JobItemClickListener(JobListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Every row must carry its BaseJob as its tag, or this cast throws.
        BaseJob job = (BaseJob) view.getTag();
        // The recorded job URL is the path of the folder being shown; the job's name is kept
        // separately.
        JobHolder.setJobUrl(JobHolder.currentPath);
        JobHolder.setJobName(job.getName());
        fragment.onJobClicked(job);
    }
}
