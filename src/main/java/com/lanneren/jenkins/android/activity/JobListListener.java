package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Hides the login screen's error line when the user taps it.
 */
class JobListListener implements View.OnClickListener {

    private final LoginActivity activity;

    JobListListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.errorHolder.setVisibility(View.GONE);
    }
}
