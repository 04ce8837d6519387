package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Closes the widget configuration when there is no account to bind.
 */
class CloseClickListener implements View.OnClickListener {

    private final WidgetConfigurationActivity activity;

    CloseClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
