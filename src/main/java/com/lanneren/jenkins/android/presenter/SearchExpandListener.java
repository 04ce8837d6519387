/*
 * Resets the job list filter when the search action view collapses.
 */
package com.lanneren.jenkins.android.presenter;

import android.view.MenuItem;

/**
 * Shows all jobs again when the search field is closed.
 */
class SearchExpandListener implements MenuItem.OnActionExpandListener {
    private final JobListActivityPresenter presenter;

    SearchExpandListener(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the view expand or collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The query is cleared before filtering, so later focus checks see no text, and
        // filterJobs(null) shows all jobs.
        presenter.searchQuery = null;
        presenter.filterJobs(null);
        return true;
    }
}
