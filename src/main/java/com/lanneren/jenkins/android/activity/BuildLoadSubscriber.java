package com.lanneren.jenkins.android.activity;

import android.util.Log;
import android.widget.Toast;

import com.lanneren.jenkins.android.event.BuildEvent;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Receives the build of the build screen and posts it to the screen's pages.
 */
class BuildLoadSubscriber extends Subscriber<BuildResponse> {

    private static final String TAG = "BuildLoadSubscriber";

    final BuildDetailsActivity activity;

    BuildLoadSubscriber(BuildDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Could not load build " + activity.buildNumber, e);
        Toast.makeText(activity, R.string.could_not_load_build, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(BuildResponse build) {
        EventBus.getDefault().post(new BuildEvent(build, activity.jobUrl()));
    }
}
