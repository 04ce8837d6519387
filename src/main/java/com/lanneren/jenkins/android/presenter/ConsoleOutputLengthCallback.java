package com.lanneren.jenkins.android.presenter;

import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.utils.JenkinsApi;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Receives the length of a build's console output (Jenkins's X-Text-Size header): output too long
 * to show gets the button that opens its plain text in the browser, other output is fetched.
 */
class ConsoleOutputLengthCallback implements Callback {

    /**
     * Longer output, in bytes, is not shown in the app.
     */
    static final long MAX_OUTPUT_LENGTH = 512 * 1024;

    /**
     * 512 * 1024 = 524288 bytes is the limit. Exactly 524288 is still shown; 524289 is not.
     */
    final BuildConsoleOutputFragmentPresenter presenter;
    final BuildResponse buildResponse;

    ConsoleOutputLengthCallback(BuildConsoleOutputFragmentPresenter presenter, BuildResponse buildResponse) {
        this.presenter = presenter;
        this.buildResponse = buildResponse;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        new ConsoleOutputCallback(presenter, buildResponse).onFailure(request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        String textSize = response.header("X-Text-Size");
        // Only the header is needed, so the body is closed unread.
        response.body().close();
        // Without the header the length is unknown, and the output is fetched anyway.
        if (textSize != null && Long.parseLong(textSize) > MAX_OUTPUT_LENGTH) {
            // Every occurrence of the tag is swapped. A console URL without the tag leaves logUrl
            // unchanged.
            final String logUrl = BuildConsoleOutputFragmentPresenter.consoleUrl.replace(JenkinsApi.LOGTEXT_TAG_HTML, "/consoleText");
            // This runs on the network thread, so the views change through the handler.
            presenter.handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.fragment.swipeRefreshLayout.setRefreshing(false);
                    presenter.showLogView(logUrl);
                }
            });
        } else {
            // Called on the network thread that delivered the length.
            presenter.fetchConsoleOutput(buildResponse);
        }
    }
}
