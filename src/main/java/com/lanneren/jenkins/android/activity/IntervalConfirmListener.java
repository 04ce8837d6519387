package com.lanneren.jenkins.android.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;

/**
 * Takes the interval typed in the dialog (minutes), schedules the sync of the account in use with it
 * and shows it on the monitoring screen. An empty or zero value changes nothing.
 */
class IntervalConfirmListener implements DialogInterface.OnClickListener {

    private final MonitoringActivity activity;
    private final EditText input;

    IntervalConfirmListener(MonitoringActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        if (text.length() > 0 && Long.parseLong(text) > 0) {
            long interval = Long.parseLong(text);
            // The system account of the server is found by its base URL, as addMonitoredJob made it.
            android.accounts.Account account = MonitoringActivity.getOrCreateAccount(activity,
                    AccountStore.getCurrentAccount().getBaseUrl());
            MonitoringActivity.scheduleSync(activity, activity.preferences, account, interval);
            activity.refreshIntervalText.setText(activity.getString(R.string.refresh_interval_text) + " "
                    + interval + " " + activity.getString(R.string.minutes));
        }
        dialog.dismiss();
    }
}
