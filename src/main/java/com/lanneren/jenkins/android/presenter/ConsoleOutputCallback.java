/*
 * Handles the HTTP answer for a build's console output. Both the success and failure paths post
 * their work to the presenter's handler, because OkHttp callbacks arrive on a network thread. Each
 * path stops the refresh spinner.
 */
package com.lanneren.jenkins.android.presenter;

import android.util.Log;

import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.utils.IOUtils;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.app.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Shows the fetched console output on the main thread. A finished build's output no longer
 * changes, so it is also stored, as plain text, for the presenter to show next time.
 */
class ConsoleOutputCallback implements Callback {

    private static final String TAG = "ConsoleOutputCallback";

    final BuildConsoleOutputFragmentPresenter presenter;
    final BuildResponse buildResponse;

    ConsoleOutputCallback(BuildConsoleOutputFragmentPresenter presenter, BuildResponse buildResponse) {
        this.presenter = presenter;
        this.buildResponse = buildResponse;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        Log.e(TAG, "Could not fetch the console output", e);
        presenter.handler.post(new Runnable() {
            @Override
            public void run() {
                presenter.fragment.showOutput(presenter.fragment.getString(R.string.console_output_error), false);
                presenter.fragment.swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // A non-2xx answer takes the same path as an I/O error, with the status as its message.
        // The body is closed first because it is never read.
        if (!response.isSuccessful()) {
            response.body().close();
            onFailure(response.request(), new IOException("HTTP " + response.code()));
            return;
        }
        // The body is read here, off the handler's thread. The Runnable below needs the text, so
        // it is held in a final local.
        final String output = response.body().string();
        presenter.handler.post(new Runnable() {
            @Override
            public void run() {
                presenter.fragment.showOutput(output, true);
                presenter.fragment.swipeRefreshLayout.setRefreshing(false);
                // Only a finished build is written to disk. The text is taken from the view after
                // showOutput, so the file holds what was shown.
                if (!buildResponse.isBuilding()) {
                    // The name the presenter reads.
                    String fileName = ServerSettings.getInstance().getAccountPrefix() + buildResponse.getFullDisplayName() + "consoleoutput.txt";
                    // Spaces become "%20", so a build named "My Job #3" is stored with
                    // "My%20Job%20#3" in its file name.
                    IOUtils.writeStringAsFile(presenter.fragment.outputView.getText().toString(), fileName.replace(" ", "%20"));
                }
            }
        });
    }
}
