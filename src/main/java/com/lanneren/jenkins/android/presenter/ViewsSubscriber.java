package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.ViewListResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * Receives the views of the current folder: turns them into the list's tabs and then loads the
 * jobs. A failure is shown in the status line; after a failed automatic refresh the next one is
 * still scheduled.
 */
class ViewsSubscriber extends Subscriber<ViewListResponse> {
    private static final String TAG = "ViewsSubscriber";

    private final JobListActivityPresenter presenter;
    private final boolean isAutoRefresh;

    ViewsSubscriber(JobListActivityPresenter presenter, boolean isAutoRefresh) {
        this.presenter = presenter;
        this.isAutoRefresh = isAutoRefresh;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Loading views failed", e);
        presenter.activity.swipeRefreshLayout.setRefreshing(false);
        JobListActivityPresenter.refreshPending = false;
        presenter.activity.showStatusMessage(R.string.could_not_fetch_data);
        // Only an automatic refresh reschedules after a failure. A manual refresh does not.
        if (isAutoRefresh) {
            presenter.scheduleRefresh();
        }
    }

    @Override
    public void onNext(ViewListResponse response) {
        // Tabs are updated before the jobs load, and the status line changes to say jobs are being
        // fetched.
        presenter.updateViewTabs(response.getViews());
        presenter.activity.statusText.setText(R.string.fetching_jobs);
        // A failure loading jobs is handled by JobsSubscriber, which does not reschedule.
        presenter.loadJobs();
    }
}
