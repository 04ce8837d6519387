package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * The add button of the account list: opens an empty login screen.
 */
class AddAccountClickListener implements View.OnClickListener {

    private final AccountSelectionActivity activity;

    AddAccountClickListener(AccountSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLogin(null);
    }
}
