package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Hides the login screen's error line when the user taps it.
 */
class ErrorHolderClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    ErrorHolderClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorHolder.setVisibility(View.GONE);
    }
}
