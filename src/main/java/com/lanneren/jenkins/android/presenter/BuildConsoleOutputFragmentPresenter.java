/*
 * Shows a build's console output when a BuildEvent arrives. Text cached in a local file is shown
 * at once; otherwise a progressive-log URL is built from the current account and its length is
 * requested with a ConsoleOutputLengthCallback. fetchConsoleOutput runs a ConsoleOutputFetcher on
 * a new thread, and showLogView switches the fragment to a layout with a log button. Callbacks get
 * the presenter, and with it its main-looper handler, its HTTP client factory and the static
 * consoleUrl.
 */
package com.lanneren.jenkins.android.presenter;

import android.os.Handler;
import android.view.View;

import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.event.BuildEvent;
import com.lanneren.jenkins.android.fragment.BuildConsoleOutputFragment;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.utils.IOUtils;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.retrofit.BasicAuthInterceptor;
import com.squareup.okhttp.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class BuildConsoleOutputFragmentPresenter {

    BuildConsoleOutputFragment fragment;
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Bound to the main looper, so runnables posted to it from background threads run on the UI
     * thread.
     */
    Handler handler;

    /**
     * Static, so it holds the URL last built by any instance.
     */
    static String consoleUrl;

    public BuildConsoleOutputFragmentPresenter(BuildConsoleOutputFragment fragment) {
        this.fragment = fragment;
        eventBus.register(this);
        handler = new Handler(this.fragment.getContext().getMainLooper());
    }

    @Subscribe public void onEvent(BuildEvent event) {
        final BuildResponse buildResponse = event.getResponse();
        if (buildResponse != null) {
            fragment.swipeRefreshLayout.setRefreshing(true);
            // Cache name is account prefix, full display name and "consoleoutput.txt", with spaces
            // turned into %20; "app #7" becomes "app%20#7consoleoutput.txt" after the prefix.
            String fileName = ServerSettings.getInstance().getAccountPrefix() + buildResponse.getFullDisplayName() + "consoleoutput.txt";
            fileName = fileName.replace(" ", "%20");

            String txt = IOUtils.readFileAsString(fileName);
            // An empty string means nothing is cached, which sends the code to the network path.
            if (!txt.equals("")) {
                fragment.showOutput(txt, false);
                fragment.swipeRefreshLayout.setRefreshing(false);
            } else {
                Account account = AccountStore.getCurrentAccount();
                String baseUrl = account.getBaseUrl();
                String contextPath = "";
                // A "/jenkins" or "/hudson" segment is moved from the base URL into contextPath so
                // the port can go before it. If both appear, both are removed and contextPath ends
                // as "/hudson".
                if (baseUrl.contains("/jenkins")) {
                    baseUrl = baseUrl.replace("/jenkins", "");
                    contextPath = "/jenkins";
                }
                if (baseUrl.contains("/hudson")) {
                    baseUrl = baseUrl.replace("/hudson", "");
                    contextPath = "/hudson";
                }
                // Example: HTTPS, base "host/jenkins", port 8080, job path "job/app", build 7 give
                // https + "host:8080/jenkins/view/All/job/app/7/logText/progressiveHtml?start=0".
                if (account.getHttp_https() == Account.HTTPS) {
                    consoleUrl =
                            "https://" + baseUrl + ":" + account.getCustomPort() + contextPath + "/view/All/" + JobHolder.getJobPath() + "/" +
                                    buildResponse.getNumber() + "/logText/progressiveHtml?start=0";
                } else {
                    consoleUrl =
                            "http://" + baseUrl + ":" + account.getCustomPort() + contextPath + "/view/All/" + JobHolder.getJobPath() + "/" +
                                    buildResponse.getNumber() + "/logText/progressiveHtml?start=0";
                }
                consoleUrl = consoleUrl.replace(" ", "%20");

                NetworkUtils.getInstance().getOutputLength(consoleUrl, new ConsoleOutputLengthCallback(this, buildResponse));
            }
        }
    }

    /**
     * Hides the content, output and loading views, shows the log layout, drops the options menu
     * and makes logButton act on logUrl.
     */
    final void showLogView(final String logUrl) {
        fragment.logLayout.setVisibility(View.VISIBLE);
        fragment.contentView.setVisibility(View.GONE);
        fragment.outputView.setVisibility(View.GONE);
        fragment.loadingView.setVisibility(View.GONE);
        fragment.setHasOptionsMenu(false);
        fragment.logButton.setOnClickListener(new LogButtonClickListener(this, logUrl));
    }

    /**
     * Sets 30 s connect, 1 min read and 3 min write timeouts. Basic auth is added as the first
     * interceptor only when both username and password are non-null. Any exception is rethrown
     * unchecked.
     */
    final OkHttpClient createHttpClient(String username, String password) {

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setReadTimeout(1, TimeUnit.MINUTES);
            okHttpClient.setWriteTimeout(3, TimeUnit.MINUTES);
            okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            if (username != null && password != null) {
                okHttpClient.interceptors().add(0, new BasicAuthInterceptor(username, password));
            }

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param buildResponse contains the meta data for specific build including buildResult
     */
    final void fetchConsoleOutput(BuildResponse buildResponse) throws IOException {
        // The fetcher runs off the main thread; ConsoleOutputCallback gets this presenter and the
        // same build.
        Runnable fetcher = new ConsoleOutputFetcher(this, buildResponse, new ConsoleOutputCallback(this, buildResponse));
        new Thread(fetcher).start();
    }

    public void unregister() {
        eventBus.unregister(this);
    }
}
