package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.JobListResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * Receives the jobs of the current folder and hands them to the presenter; a failure is shown in
 * the status line.
 */
class JobsSubscriber extends Subscriber<JobListResponse> {
    private static final String TAG = "JobsSubscriber";

    private final JobListActivityPresenter presenter;

    JobsSubscriber(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Loading jobs failed", e);
        // The spinner stops and the pending flag clears, the same as on the views failure path.
        presenter.activity.swipeRefreshLayout.setRefreshing(false);
        // The flag is static, so this clears it for every presenter.
        JobListActivityPresenter.refreshPending = false;
        presenter.activity.showStatusMessage(R.string.could_not_fetch_data);
    }

    @Override
    public void onNext(JobListResponse response) {
        // On success, every further step is left to the presenter.
        presenter.onJobListLoaded(response);
    }
}
