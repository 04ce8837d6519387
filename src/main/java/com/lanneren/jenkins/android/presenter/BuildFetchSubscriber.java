package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;

import rx.Subscriber;

/**
 * Receives one special build of the job overview: keeps its response under its build number and,
 * once every requested build has come, closes the progress dialog and binds the overview.
 */
class BuildFetchSubscriber extends Subscriber<BuildResponse> {

    /**
     * Only this subscriber's failure is logged and the dialog closed. No other build's fetch is
     * stopped, and the overview is not bound by this path.
     */
    private static final String TAG = "BuildFetchSubscriber";

    final JobOverviewFragmentPresenter presenter;
    /**
     * Index of the fetched build in the presenter's buildNumbers.
     */
    final int index;
    final JobDetailsResponse jobDetails;

    BuildFetchSubscriber(JobOverviewFragmentPresenter presenter, int index, JobDetailsResponse jobDetails) {
        this.presenter = presenter;
        this.index = index;
        this.jobDetails = jobDetails;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Could not load build " + presenter.buildNumbers.get(index), e);
        presenter.progressDialog.dismiss();
    }

    @Override
    public void onNext(BuildResponse build) {
        // Responses are keyed by build number, not by arrival order, so each build lands under its
        // own number whichever response comes first.
        presenter.buildResponses.put(presenter.buildNumbers.get(index), build);
        presenter.buildFetchCount++;
        // This fires once, when the count equals the requested builds (three builds bind on the
        // third). A failed build never counts, so after an error the overview is not bound here.
        if (presenter.buildFetchCount == presenter.buildNumbers.size()) {
            presenter.progressDialog.dismiss();
            presenter.bindJobDetails(jobDetails);
        }
    }
}
