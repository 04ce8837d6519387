package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

/**
 * Opens the action dialog for the artifact picked in the instant-download chooser.
 */
class ArtifactChooserClickListener implements DialogInterface.OnClickListener {

    final JobListActivityPresenter presenter;

    ArtifactChooserClickListener(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position in the chooser, so the chooser's items must be listed in the order
        // the presenter indexes its artifacts.
        presenter.showArtifactActions(which);
    }
}
