package com.lanneren.jenkins.android.activity;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BuildQueue;

import rx.Subscriber;

/**
 * Receives the server's build queue and goes on to cancel the job's queued build.
 */
class BuildQueueSubscriber extends Subscriber<BuildQueue> {

    private static final String TAG = "BuildQueueSubscriber";

    final JobDetailsActivity activity;

    BuildQueueSubscriber(JobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Could not load the build queue", e);
        activity.onRequestDone(false);
    }

    @Override
    public void onNext(BuildQueue queue) {
        activity.cancelQueuedBuild(queue);
    }
}
