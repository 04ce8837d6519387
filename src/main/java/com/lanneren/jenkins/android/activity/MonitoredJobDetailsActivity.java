/*
 * Shows one monitored job, received as Gson JSON in the "MONITORED_JOB_EXTRA" extra, and binds
 * four checkboxes to its success, failure, aborted and unstable notification flags through one
 * shared NotificationCheckListener. Removal always goes through confirmRemoval, either from the
 * menu with no checkbox or from the checkbox that triggered it, and RemoveMonitoredJobListener
 * handles the confirmation. saveMonitoredJob writes a job back into the collection stored under
 * the monitored-jobs key for the current account's base URL, which MonitoringActivity reads and
 * saves.
 */
package com.lanneren.jenkins.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJobs;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;

/**
 * Displays the details of a monitored job. Provides the possibility to remove
 * the monitoring of
 * the specified job. Additionally, the user can select on which build statuses
 * a notification will be triggered.
 */
public class MonitoredJobDetailsActivity extends BaseActivity {

    CheckBox successCheckBox;
    CheckBox failureCheckBox;
    CheckBox abortedCheckBox;
    CheckBox unstableCheckBox;
    /**
     * Decoded from the intent in onCreate; it stays null when extras exist but lack the job extra.
     */
    MonitoredJob monitoredJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitored_job_details);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Gson gson = new Gson();

        successCheckBox = (CheckBox) findViewById(R.id.cb_build_success);
        failureCheckBox = (CheckBox) findViewById(R.id.cb_build_failure);
        abortedCheckBox = (CheckBox) findViewById(R.id.cb_build_aborted);
        unstableCheckBox = (CheckBox) findViewById(R.id.cb_build_unstable);

        // Without any extras the activity shows an error toast and finishes; with extras but no
        // job, the checkboxes keep their layout state and get no listener.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String monitoredJobExtra = extras.getString("MONITORED_JOB_EXTRA");
            if (monitoredJobExtra != null) {
                monitoredJob = gson.fromJson(monitoredJobExtra, MonitoredJob.class);

                successCheckBox.setChecked(monitoredJob.isTriggerNotificationOnSuccess());
                failureCheckBox.setChecked(monitoredJob.isTriggerNotificationOnFailure());
                abortedCheckBox.setChecked(monitoredJob.isTriggerNotificationOnAborted());
                unstableCheckBox.setChecked(monitoredJob.isTriggerNotificationOnUnstable());

                // Listeners are attached only after the initial setChecked calls, so filling the
                // boxes from the job does not fire the notification listener.
                NotificationCheckListener notificationListener = new NotificationCheckListener(this);
                successCheckBox.setOnCheckedChangeListener(notificationListener);
                failureCheckBox.setOnCheckedChangeListener(notificationListener);
                abortedCheckBox.setOnCheckedChangeListener(notificationListener);
                unstableCheckBox.setOnCheckedChangeListener(notificationListener);
            }
        } else {
            Toast.makeText(this,
                            getString(R.string.internal_system_error),
                            Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * A null buttonView means the request came from the menu; a non-null checkbox is handed to
     * CancelRemovalListener and selects the checkbox-specific message.
     */
    final void confirmRemoval(CompoundButton buttonView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel_button_text),
                new CancelRemovalListener(this, buttonView));
        builder.setPositiveButton(getString(R.string.remove), new RemoveMonitoredJobListener(this));
        builder.setTitle(getString(R.string.remove_monitoring));
        if (buttonView != null) {
            builder.setMessage(getString(R.string.remove_monitoring_message_checkbox_triggered));
        } else {
            builder.setMessage(getString(R.string.remove_monitoring_message));
        }
        builder.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monitored_job_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_remove) {
            confirmRemoval(null);
        }
        // The superclass result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves a monitored job to the job file that the monitoring screen, the sync and the widget read.
     */
    final void saveMonitoredJob(Context context, MonitoredJob monitoredJob) {
        // The key joins the monitored-jobs preference name with the current account's base URL, so
        // a current account must be set before saving.
        String jobsKey = context.getString(R.string.pref_monitored_jobs)
                + AccountStore.getCurrentAccount().getBaseUrl();
        MonitoredJobs monitoredJobs = MonitoringActivity.readJobs(jobsKey);
        // If nothing is saved yet for this account, the job goes into a new empty collection.
        if (monitoredJobs == null) {
            monitoredJobs = new MonitoredJobs();
        }
        // Removing any entry equal to the job before adding it means that saving an edited job
        // replaces its earlier entry instead of adding a second one.
        monitoredJobs.getMonitoredJobs().remove(monitoredJob);
        monitoredJobs.getMonitoredJobs().add(monitoredJob);

        MonitoringActivity.saveJobs(jobsKey, monitoredJobs);
    }
}
