/*
 * Shows a short toast saying that no account is active. It needs the context of the screen that
 * asked for the download.
 */
package com.lanneren.jenkins.android.presenter;

import android.content.Context;
import android.widget.Toast;

import com.lanneren.jenkins.android.network.download.ManualDownloadLoader;
import com.lanneren.jenkins.app.R;

/**
 * Tells the user that no download started because no account is active.
 */
class DownloadErrorListener implements ManualDownloadLoader.NoActiveAccount {

    final Context context;

    DownloadErrorListener(ArtifactsFragmentPresenter presenter) {
        // The fragment's activity is read here, when the listener is built, rather than when the
        // toast is shown.
        this.context = presenter.fragment.getActivity();
    }

    DownloadErrorListener(JobListActivityPresenter presenter) {
        this.context = presenter.activity;
    }

    @Override
    public void onNoActiveAccount() {
        Toast.makeText(context, context.getString(R.string.no_active_account), Toast.LENGTH_SHORT).show();
    }
}
