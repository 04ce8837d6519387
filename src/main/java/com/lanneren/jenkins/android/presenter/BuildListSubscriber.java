/*
 * Replaces the presenter's build list with the builds of the job and tells the fragment to redraw.
 */
package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BuildListResponse;

import rx.Subscriber;

/**
 * Receives all builds of the job, keeps them in the presenter and shows them on the build list.
 */
class BuildListSubscriber extends Subscriber<BuildListResponse> {

    private static final String TAG = "BuildListSubscriber";

    final BuildListFragmentPresenter presenter;

    BuildListSubscriber(BuildListFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Could not load the job's builds", e);
    }

    @Override
    public void onNext(BuildListResponse response) {
        // Clearing before adding replaces the list instead of appending. A response with no builds
        // leaves the list empty, and the list is still redrawn. An error leaves the previous list
        // as it was.
        presenter.builds.clear();
        if (response.getAllBuilds() != null) {
            presenter.builds.addAll(response.getAllBuilds());
        }
        presenter.fragment.showBuilds();
    }
}
