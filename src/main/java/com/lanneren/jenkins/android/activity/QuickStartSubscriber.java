package com.lanneren.jenkins.android.activity;

import android.content.Intent;
import android.util.Log;

import com.lanneren.jenkins.android.network.response.SmallJobDataResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * Receives the small data of the job the quick start loads (code 123), opens that job's details for
 * the account now in use and closes the quick start screen.
 */
class QuickStartSubscriber extends Subscriber<SmallJobDataResponse> {

    private final QuickStartActivity activity;

    QuickStartSubscriber(QuickStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("QuickStartSubscriber", "Could not load the job", e);
        // On failure the quick start screen just closes, with no message.
        activity.finish();
    }

    @Override
    public void onNext(SmallJobDataResponse response) {
        Log.d("QuickStartSubscriber", "Loaded job " + response.getName());
        Intent intent = new Intent(activity, JobDetailsActivity.class);
        // If the job details screen is already in the task, the screens above it are closed rather
        // than stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The job URL is passed on exactly as received. The loaded response is used only for the
        // log line.
        intent.putExtra("job_url_extra", activity.getIntent().getStringExtra("job_url_extra"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        activity.finish();
    }
}
