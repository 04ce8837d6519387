package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

import com.lanneren.jenkins.android.util.JobSortOrder;

/**
 * Sorts the job list in the order chosen in the sorting dialog (which also stores it) and closes
 * the dialog.
 */
class SortChoiceListener implements DialogInterface.OnClickListener {
    private final JobListActivityPresenter presenter;

    SortChoiceListener(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any index other than the recently-used one sorts alphabetically.
        if (which == JobSortOrder.RECENTLY_USED_SORT) {
            presenter.sortByRecentlyUsed();
        } else {
            presenter.sortAlphabetically();
        }
        // The dialog closes only after the list has been sorted.
        presenter.sortDialog.dismiss();
    }
}
