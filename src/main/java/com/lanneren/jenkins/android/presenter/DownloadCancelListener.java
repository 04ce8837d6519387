/*
 * Cancels the running download when the user cancels its progress dialog.
 */
package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

import com.lanneren.jenkins.android.network.download.DownloadLoader;

/**
 * Stops the running download when its progress dialog is cancelled.
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final DownloadLoader loader;

    /**
     * Both constructors keep only the loader. This lets the one listener serve both the artifacts
     * page and the job list.
     */
    DownloadCancelListener(ArtifactsFragmentPresenter presenter, DownloadLoader loader) {
        this.loader = loader;
    }

    DownloadCancelListener(JobListActivityPresenter presenter, DownloadLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        loader.cancelDownload();
    }
}
