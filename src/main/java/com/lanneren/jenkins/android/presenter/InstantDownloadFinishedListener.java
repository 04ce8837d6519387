package com.lanneren.jenkins.android.presenter;

import android.util.Log;
import android.widget.Toast;

import com.lanneren.jenkins.android.network.download.ManagerDownloadLoader;
import com.lanneren.jenkins.android.network.utils.DownloadUtils;

import java.io.File;

/**
 * Ends an instant download from the job list: closes the progress dialog and runs the chosen
 * action on the file, or shows the loader's error.
 */
class InstantDownloadFinishedListener implements ManagerDownloadLoader.DownloadReadyCallback {

    private static final String TAG = "InstantDownloadFinished";

    final JobListActivityPresenter presenter;
    final int action;
    final File file;

    InstantDownloadFinishedListener(JobListActivityPresenter presenter, int action, File file) {
        this.presenter = presenter;
        this.action = action;
        this.file = file;
    }

    /**
     * @param result null when the file was written, else the manual loader's error text
     */
    @Override
    public void onDownloadReady(String result) {
        // The dialog closes on both outcomes.
        presenter.progressDialog.dismiss();
        if (result == null) {
            // jobDetails is read when the download ends, not when it began. DetailsSubscriber sets
            // it.
            DownloadUtils.handleProceedExistingFile(presenter.activity, file, presenter.jobDetails.getDisplayName(), action);
        } else {
            Log.e(TAG, result);
            // The error is shown after logging, with the loader's text as it came.
            Toast.makeText(presenter.activity, result, Toast.LENGTH_LONG).show();
        }
    }
}
