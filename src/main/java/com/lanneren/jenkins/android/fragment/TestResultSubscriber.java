package com.lanneren.jenkins.android.fragment;

import android.util.Log;
import android.view.View;

import com.lanneren.jenkins.android.network.response.TestResultResponse;
import com.lanneren.jenkins.app.R;

import rx.Subscriber;

/**
 * Receives a build's test report: shows it under the current filters and enables the filter
 * toggles. A build without a report gets the empty text.
 */
class TestResultSubscriber extends Subscriber<TestResultResponse> {

    private static final String TAG = "TestResultSubscriber";

    final TestResultFragment fragment;

    TestResultSubscriber(TestResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // The empty text explains the missing list; the filter toggles stay disabled.
        Log.e(TAG, "Could not load the test results", e);
        fragment.progressBar.setVisibility(View.GONE);
        fragment.emptyView.setText(R.string.no_test_results);
    }

    @Override
    public void onNext(TestResultResponse testResult) {
        fragment.progressBar.setVisibility(View.GONE);
        // Shown from now on when no case passes the filters.
        fragment.emptyView.setText(R.string.no_test_results);
        fragment.displayTestResults(testResult);
        // The toggles are enabled only after a report has arrived, so filtering always starts from
        // loaded data.
        fragment.failedToggle.setEnabled(true);
        fragment.skippedToggle.setEnabled(true);
        fragment.passedToggle.setEnabled(true);
    }
}
