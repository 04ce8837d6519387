/*
 * Dismisses the presenter's sorting dialog, leaving the sort order unchanged.
 */
package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

/**
 * Closes the sorting dialog without a change.
 */
class SortCancelListener implements DialogInterface.OnClickListener {
    private final JobListActivityPresenter presenter;

    SortCancelListener(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The presenter's own dialog reference is dismissed, not the one passed in.
        presenter.sortDialog.dismiss();
    }
}
