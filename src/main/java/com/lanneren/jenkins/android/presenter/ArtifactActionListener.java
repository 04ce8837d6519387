package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

import com.lanneren.jenkins.android.network.model.ArtifactNode;

/**
 * Runs the action picked in an artifact's action dialog: the artifact is downloaded (unless already
 * there) and then installed, opened or shared. Built by the artifacts page, whose build is the one
 * it shows, or by the job list's instant download, whose build is the last successful one.
 */
class ArtifactActionListener implements DialogInterface.OnClickListener {

    final ArtifactsFragmentPresenter fragmentPresenter;
    final JobListActivityPresenter jobListPresenter;
    final boolean isApkSelected;
    final ArtifactNode artifact;

    ArtifactActionListener(ArtifactsFragmentPresenter presenter, boolean isApkSelected, ArtifactNode artifact) {
        this.fragmentPresenter = presenter;
        // Exactly one of the two presenters is set; onClick picks its branch by fragmentPresenter.
        this.jobListPresenter = null;
        this.isApkSelected = isApkSelected;
        this.artifact = artifact;
    }

    ArtifactActionListener(JobListActivityPresenter presenter, ArtifactNode artifact) {
        this.fragmentPresenter = null;
        this.jobListPresenter = presenter;
        // endsWith is case-sensitive, so "APP.APK" is not taken as an APK.
        this.isApkSelected = artifact.getFilename().endsWith(".apk");
        this.artifact = artifact;
    }

    /**
     * The artifacts page takes the action as an index of file_actions_apk, so a pick from the
     * shorter file_actions is moved up by one; the job list's presenter does that shift itself.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragmentPresenter != null) {
            // For a non-APK file, pick 0 (open) becomes 1 and pick 1 (share) becomes 2, matching
            // ACTION_OPEN and ACTION_SHARE.
            fragmentPresenter.downloadArtifact(artifact, fragmentPresenter.latestBuildNumber, isApkSelected ? which : which + 1);
        } else {
            // The job must have a last successful build; if getLastSuccessfulBuild returns null,
            // this line throws.
            jobListPresenter.downloadArtifact(artifact, jobListPresenter.jobDetails.getLastSuccessfulBuild().getNumber(), which);
        }
    }
}
