package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Returns the entered parameters to the job details screen, which then starts the build.
 */
class TriggerBuildClickListener implements View.OnClickListener {

    final ParameterSettingsActivity activity;

    TriggerBuildClickListener(ParameterSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Collecting and returning the parameters is left to the activity; the clicked view is
        // ignored.
        activity.finishWithParameters();
    }
}
