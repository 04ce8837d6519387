package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BuildResponse;

import rx.Subscriber;

/**
 * Receives the build whose artifacts the artifacts page shows: keeps its artifacts and their
 * extensions as the filter choices, lists them, then checks that its APKs can be fetched.
 */
class SpecialBuildSubscriber extends Subscriber<BuildResponse> {

    private static final String TAG = "SpecialBuildSubscriber";

    final ArtifactsFragmentPresenter presenter;

    SpecialBuildSubscriber(ArtifactsFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Only logged; the artifact list keeps whatever it held before.
        Log.e(TAG, "Could not load the build's artifacts", e);
    }

    @Override
    public void onNext(BuildResponse build) {
        // This is stored first because the extension choices are derived from it.
        presenter.artifactNodes = build.getArtifacts();
        presenter.extensionChoices = presenter.extractExtensions(presenter.artifactNodes);
        presenter.showArtifacts();
        // The head checks run only after the list is shown.
        presenter.checkArtifactHeads();
    }
}
