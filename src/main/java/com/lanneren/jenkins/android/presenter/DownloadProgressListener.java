package com.lanneren.jenkins.android.presenter;

import android.app.ProgressDialog;

import com.lanneren.jenkins.android.network.download.ManualDownloadLoader;

/**
 * Shows a download's progress, in percent, in the owner's download dialog. The manager loader
 * reports from its polling thread; ProgressDialog takes updates from any thread.
 */
class DownloadProgressListener implements ManualDownloadLoader.DownloadStatusUpdateCallback {

    final ProgressDialog dialog;

    DownloadProgressListener(ArtifactsFragmentPresenter presenter) {
        // The dialog is captured now, so a dialog the presenter creates later gets no updates.
        this.dialog = presenter.downloadDialog;
    }

    DownloadProgressListener(JobListActivityPresenter presenter) {
        this.dialog = presenter.progressDialog;
    }

    @Override
    public void onStatusUpdate(Integer[] progress) {
        // Only the first value is read, as a percentage.
        dialog.setProgress(progress[0]);
    }
}
