/*
 * Gives the loaded job details to the activity to show them, or on failure logs the error and
 * shows a short toast; completion needs no action.
 */
package com.lanneren.jenkins.android.activity;

import android.util.Log;
import android.widget.Toast;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * Receives the details of the job shown on the job details screen.
 */
class JobDetailsSubscriber extends Subscriber<JobDetailsResponse> {

    private static final String TAG = "JobDetailsSubscriber";

    final JobDetailsActivity activity;

    JobDetailsSubscriber(JobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // A failed load leaves the screen as it was, so the log and the toast are the only signs
        // of it.
        Log.e(TAG, "Could not load the job's details", e);
        Toast.makeText(activity, R.string.job_details_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(JobDetailsResponse jobDetails) {
        activity.showJobDetails(jobDetails);
    }
}
