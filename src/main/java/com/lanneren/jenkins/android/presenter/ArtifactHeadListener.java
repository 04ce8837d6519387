package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.model.ArtifactNode;

import rx.Subscriber;

/**
 * Checks with a HEAD request that one artifact can be fetched; an artifact whose request fails is dropped from the
 * list shown.
 */
class ArtifactHeadListener extends Subscriber<Void> {

    private static final String TAG = "ArtifactHeadListener";

    final ArtifactsFragmentPresenter presenter;
    final ArtifactNode node;

    ArtifactHeadListener(ArtifactsFragmentPresenter presenter, ArtifactNode node) {
        this.presenter = presenter;
        this.node = node;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "Artifact not available: " + node.getRelativePath(), e);
        // Every failure removes its node and redraws the list, so three failed artifacts mean
        // three redraws.
        presenter.artifactNodes.remove(node);
        presenter.showArtifacts();
    }

    @Override
    public void onNext(Void nothing) {
    }
}
