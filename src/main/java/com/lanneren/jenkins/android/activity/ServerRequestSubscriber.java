package com.lanneren.jenkins.android.activity;

import android.util.Log;

import retrofit.RetrofitError;
import rx.Subscriber;

/**
 * Tells the job details screen whether a build, stop or cancel request reached the server.
 * Jenkins answers some of them with a redirect to an HTML page, which cannot be read as the
 * declared answer; such a conversion error still means the server took the request.
 */
class ServerRequestSubscriber extends Subscriber<String> {

    private static final String TAG = "ServerRequestSubscriber";

    final JobDetailsActivity activity;

    ServerRequestSubscriber(JobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        activity.onRequestDone(true);
    }

    @Override
    public void onError(Throwable e) {
        // Only a conversion error counts as reached: the server answered, just not with readable
        // text. Network, HTTP and other errors count as failed.
        boolean reached = e instanceof RetrofitError && ((RetrofitError) e).getKind() == RetrofitError.Kind.CONVERSION;
        // A conversion error is an expected outcome here, so only real failures are logged.
        if (!reached) {
            Log.e(TAG, "The request failed", e);
        }
        // Every error path ends here, so the screen always learns the outcome exactly once.
        activity.onRequestDone(reached);
    }

    /**
     * The body is never read; only completion or the kind of error matters.
     */
    @Override
    public void onNext(String answer) {
    }
}
