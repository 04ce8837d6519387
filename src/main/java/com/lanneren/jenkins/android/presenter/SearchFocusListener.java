package com.lanneren.jenkins.android.presenter;

import android.view.View;

/**
 * Closes the search field when it loses focus with no text in it.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    private final JobListActivityPresenter presenter;

    SearchFocusListener(JobListActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Both null and empty count as no text. A field that loses focus while holding text stays
        // open.
        if (!hasFocus && (presenter.searchQuery == null || presenter.searchQuery.isEmpty())) {
            presenter.activity.searchItem.collapseActionView();
        }
    }
}
