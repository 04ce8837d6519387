package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.JobDetailsResponse;

import rx.Subscriber;

/**
 * Receives the details of the job clicked for instant download and goes on to load its last
 * successful build.
 */
class DetailsSubscriber extends Subscriber<JobDetailsResponse> {

    private static final String TAG = "DetailsSubscriber";

    final JobListActivityPresenter presenter;

    DetailsSubscriber(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Could not load the job's details", e);
        // Only the failure closes the dialog here. On success it stays open for the build load
        // that follows.
        presenter.progressDialog.dismiss();
    }

    @Override
    public void onNext(JobDetailsResponse jobDetails) {
        // Stored before the next load, because the instant download's end reads the job's display
        // name from here.
        presenter.jobDetails = jobDetails;
        presenter.loadLastSuccessfulBuild(jobDetails.getLastSuccessfulBuild());
    }
}
