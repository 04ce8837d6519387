package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Saves the extensions chosen in the filter dialog for this job and shows the artifacts again
 * filtered by them.
 */
class ApplyFilterListener implements DialogInterface.OnClickListener {

    final ArtifactsFragmentPresenter presenter;
    /**
     * Held by reference, so the list as it stands when the button is clicked is what gets saved.
     */
    final ArrayList<String> newSelectedExtensions;

    ApplyFilterListener(ArtifactsFragmentPresenter presenter, ArrayList<String> newSelectedExtensions) {
        this.presenter = presenter;
        this.newSelectedExtensions = newSelectedExtensions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // showArtifacts reloads the saved filters by appending, so the old ones are cleared first.
        presenter.selectedExtensions.clear();
        // Saving must come before showArtifacts, since that call reads the filters back from
        // storage.
        presenter.saveFilters(newSelectedExtensions);
        presenter.showArtifacts();
    }
}
