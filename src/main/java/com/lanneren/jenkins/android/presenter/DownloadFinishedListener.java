package com.lanneren.jenkins.android.presenter;

import android.util.Log;
import android.widget.Toast;

import com.lanneren.jenkins.android.network.download.ManagerDownloadLoader;
import com.lanneren.jenkins.android.network.response.JobDetailsResponse;
import com.lanneren.jenkins.android.network.utils.DownloadUtils;

import java.io.File;

/**
 * Ends a download started from the artifacts page: closes the progress dialog and runs the chosen
 * action on the file, or shows the loader's error.
 */
class DownloadFinishedListener implements ManagerDownloadLoader.DownloadReadyCallback {

    private static final String TAG = "DownloadFinished";

    final ArtifactsFragmentPresenter presenter;
    final int action;
    final JobDetailsResponse jobDetails;
    final File file;

    DownloadFinishedListener(ArtifactsFragmentPresenter presenter, int action, JobDetailsResponse jobDetails, File file) {
        this.presenter = presenter;
        this.action = action;
        this.jobDetails = jobDetails;
        this.file = file;
    }

    /**
     * @param result null when the file was written, else the manual loader's error text
     */
    @Override
    public void onDownloadReady(String result) {
        // The dialog is dismissed before either branch, so it closes whether the download worked
        // or not.
        presenter.downloadDialog.dismiss();
        if (result == null) {
            // Acts on the file fixed when the download started, passing the job's display name and
            // the action code unchanged.
            DownloadUtils.handleProceedExistingFile(presenter.fragment.getActivity(), file, jobDetails.getDisplayName(), action);
        } else {
            // The loader's error text is both logged and shown to the user.
            Log.e(TAG, result);
            Toast.makeText(presenter.fragment.getActivity(), result, Toast.LENGTH_LONG).show();
        }
    }
}
