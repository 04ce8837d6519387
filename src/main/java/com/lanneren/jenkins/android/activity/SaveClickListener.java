package com.lanneren.jenkins.android.activity;

import android.view.View;

/**
 * Binds the widget to the account chosen in the configuration screen.
 */
class SaveClickListener implements View.OnClickListener {

    private final WidgetConfigurationActivity activity;

    /**
     * Keeps the activity so the click can reach its saveWidget method.
     */
    SaveClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Binding the widget is left entirely to the activity; the clicked view is ignored.
        activity.saveWidget();
    }
}
