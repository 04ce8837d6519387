package com.lanneren.jenkins.android.presenter;

import android.widget.SearchView;

/**
 * Narrows the job list to the names holding the search text, as it is typed.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final JobListActivityPresenter presenter;

    SearchQueryListener(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default. Filtering already happens on
        // every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is stored first, so the focus and collapse listeners see the current text.
        presenter.searchQuery = newText;
        presenter.filterJobs(newText);
        return true;
    }
}
