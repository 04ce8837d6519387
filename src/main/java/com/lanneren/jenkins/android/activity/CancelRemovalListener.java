package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * Keeps the job monitored: a switch that triggered the question is turned back on.
 */
class CancelRemovalListener implements DialogInterface.OnClickListener {

    private final CompoundButton buttonView;

    CancelRemovalListener(MonitoredJobDetailsActivity activity, CompoundButton buttonView) {
        this.buttonView = buttonView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (buttonView != null) {
            buttonView.setChecked(true);
        }
        dialog.dismiss();
    }
}
