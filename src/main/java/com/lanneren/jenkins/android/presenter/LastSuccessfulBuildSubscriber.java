/*
 * Turns the loaded last successful build into the list of APK artifacts to choose from.
 */
package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BuildResponse;

import rx.Subscriber;

/**
 * Receives the last successful build of the job clicked for instant download and offers its APK
 * artifacts.
 */
class LastSuccessfulBuildSubscriber extends Subscriber<BuildResponse> {

    private static final String TAG = "LastSuccessfulBuild";

    final JobListActivityPresenter presenter;

    LastSuccessfulBuildSubscriber(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Could not load the build", e);
        // The dialog is also dismissed on a failure, so the spinner does not stay up.
        presenter.progressDialog.dismiss();
    }

    @Override
    public void onNext(BuildResponse build) {
        // The dialog is closed before the chooser opens. Earlier artifacts are replaced by the
        // APKs of this build only.
        presenter.progressDialog.dismiss();
        presenter.artifacts = presenter.filterApkArtifacts(build.getArtifacts());
        presenter.showArtifactChooser();
    }
}
