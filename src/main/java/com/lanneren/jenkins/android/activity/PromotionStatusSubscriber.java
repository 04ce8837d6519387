package com.lanneren.jenkins.android.activity;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.PromotionStatusResponse;

import rx.Subscriber;

/**
 * Receives the job's promotion status with each process's details. A job without promotions
 * answers with an error (404), which leaves the screen without a promotion page.
 */
class PromotionStatusSubscriber extends Subscriber<PromotionStatusResponse> {

    private static final String TAG = "PromotionStatusSubscr";

    final JobDetailsActivity activity;

    PromotionStatusSubscriber(JobDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Only a debug log and no message for the user. For jobs without promotions this is the
        // expected answer.
        Log.d(TAG, "No promotion status for the job", e);
    }

    @Override
    public void onNext(PromotionStatusResponse promotionStatus) {
        activity.showPromotionStatus(promotionStatus);
    }
}
