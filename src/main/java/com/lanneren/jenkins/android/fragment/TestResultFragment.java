/*
 * Shows a build's test results as a list of suite headers and cases, filtered by three toggles for
 * failed, skipped and passed cases. A BuildEvent posted on the default EventBus supplies the
 * build, and while no result is held it starts a fetch through JenkinsService, whose
 * TestResultSubscriber is given this fragment. displayTestResults rebuilds the adapter from a
 * response, relabels the toggles with counts and sets each shown case's report URL. Bus
 * registration spans onCreate to onDestroy, while the fetch subscription is dropped in onPause and
 * before any new fetch. displayTestResults uses views found in onViewCreated, so that must have
 * run first.
 */
package com.lanneren.jenkins.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanneren.jenkins.android.adapter.TestResultAdapter;
import com.lanneren.jenkins.android.event.BuildEvent;
import com.lanneren.jenkins.android.network.response.BuildResponse;
import com.lanneren.jenkins.android.network.response.TestResultResponse;
import com.lanneren.jenkins.android.network.utils.UrlFixer;
import com.lanneren.jenkins.android.retrofit.JenkinsService;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.app.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TestResultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    boolean hasLoaded = false;
    /**
     * The fetch in flight, if any. It is unsubscribed before a new fetch starts and again in
     * onPause, so at most one fetch is live.
     */
    Subscription subscription;

    private EventBus eventBus = EventBus.getDefault();

    private BuildResponse build;
    private ServerSettings serverSettings;
    private SharedPreferences preferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView testListView;

    ProgressBar progressBar;
    TextView emptyView;
    ToggleButton failedToggle;
    ToggleButton skippedToggle;
    ToggleButton passedToggle;
    /**
     * Null until a response has been displayed. While it is null, each BuildEvent starts a new
     * fetch.
     */
    TestResultResponse testResult;
    TestResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the same subscriber twice makes EventBus throw, so a recreated fragment
        // instance checks first. Unregistered in onDestroy.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        // A fetch cut off here leaves testResult null, so the next BuildEvent fetches again.
        if (subscription != null)
            subscription.unsubscribe();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_results, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_bright,
                R.color.green_light,
                R.color.orange_light,
                R.color.red_light);
        // The swipe gesture is kept off; onRefresh only clears the spinner and reloads nothing.
        swipeRefreshLayout.setEnabled(false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setText(getString(R.string.fetching_test_results));

        testListView = (ListView) view.findViewById(R.id.lv_tests);
        // The list shows this text whenever the adapter is empty, both while fetching and when
        // every case is filtered out.
        testListView.setEmptyView(emptyView);

        adapter = new TestResultAdapter(this);
        testListView.setAdapter(adapter);

        ToggleButton.OnCheckedChangeListener listener = new TestFilterToggleListener(this);

        failedToggle = (ToggleButton) view.findViewById(R.id.tbtn_show_failed);
        failedToggle.setOnCheckedChangeListener(listener);
        // Filter toggles start disabled until results arrive. Their listener rebuilds
        // the list from the toggle states.
        failedToggle.setEnabled(false);

        skippedToggle = (ToggleButton) view.findViewById(R.id.tbtn_show_skipped);
        skippedToggle.setOnCheckedChangeListener(listener);
        skippedToggle.setEnabled(false);

        passedToggle = (ToggleButton) view.findViewById(R.id.tbtn_show_passed);
        passedToggle.setOnCheckedChangeListener(listener);
        passedToggle.setEnabled(false);

        preferences = getActivity().getSharedPreferences("defaultSharedPrefs",
                Context.MODE_MULTI_PROCESS);
        serverSettings = ServerSettings.getInstance();
    }

    @Subscribe
    public void onEvent(BuildEvent event) {
        // The build is replaced on every event, and displayTestResults reads its URL. Once results
        // are held, later events do not refetch.
        this.build = event.getResponse();
        if (testResult == null)
            fetchTestResults();
    }

    private void fetchTestResults() {
        // The build number is sent as a string. Network work runs on a new thread and results are
        // delivered on the main thread, which the view updates require. An earlier fetch still
        // running is dropped.
        if (subscription != null)
            subscription.unsubscribe();
        subscription = JenkinsService.forDefaultAccount().getApi().getTestResults(JobHolder
                .getJobPath(), build.getNumber() + "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TestResultSubscriber(this));
    }

    void displayTestResults(TestResultResponse data) {
        // Cleared first so that a second call, such as after a filter change, does not add rows
        // twice.
        adapter.clearItems();

        testResult = data;

        int failed = testResult.getFailCount();
        int skipped = testResult.getSkipCount();
        int total = testResult.getTotalCount();
        // When the total is non-zero, passed is derived from it rather than read. Example: total
        // 10, failed 2, skipped 1 gives 7 passed. With a total of 0 the reported pass count is
        // used instead.
        int passed = total == 0 ? testResult.getPassCount() : total - failed - skipped;

        String failString = getString(R.string.fail_count) + " " + failed;
        // ToggleButton swaps in its on or off text when its checked state changes, so both are set
        // to the same label to keep the count showing in either state.
        failedToggle.setTextOff(failString);
        failedToggle.setTextOn(failString);
        failedToggle.setText(failString);

        String skipString = getString(R.string.skip_count) + " " + skipped;
        skippedToggle.setTextOff(skipString);
        skippedToggle.setTextOn(skipString);
        skippedToggle.setText(skipString);

        String passString = getString(R.string.pass_count) + " " + passed;
        passedToggle.setTextOff(passString);
        passedToggle.setTextOn(passString);
        passedToggle.setText(passString);

        String serverUrl = serverSettings.getServerUrl();

        // Parse child reports
        TestResultResponse.ChildReport[] reports = data.getChildReports();

        // Cases from child reports take their report URL from their own child's URL, resolved
        // against the server URL.
        if (reports != null && reports.length > 0) {
            for (TestResultResponse.ChildReport report : reports) {
                TestResultResponse.Result result = report.getResult();
                if (result != null) {
                    TestResultResponse.Suite[] suites = result.getSuites();

                    if (suites != null && suites.length > 0) {
                        for (TestResultResponse.Suite suite : suites) {
                            // A suite with no case passing the filters is skipped entirely, so no
                            // header appears without rows beneath it.
                            if (!hasVisibleCase(suite.getCases()))
                                continue;

                            adapter.addSuite(suite.getName());

                            TestResultResponse.Case[] cases = suite.getCases();
                            if (cases != null && cases.length > 0) {
                                for (TestResultResponse.Case testCase : cases) {
                                    if (isCaseVisible(testCase)) {
                                        String reportUrl = UrlFixer.fixTestResultUrl(report
                                                .getChild()
                                                .getUrl(), serverUrl);
                                        testCase.setReportUrl(reportUrl);

                                        adapter.addCase(testCase);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Parse cases
        String reportUrl = UrlFixer.fixBuildUrl(build.getUrl(), serverUrl);
        // Top-level suites take their report URL from the build's URL rather than from a child
        // report.
        TestResultResponse.Suite[] suites = data.getSuites();

        if (suites != null && suites.length > 0) {
            for (TestResultResponse.Suite suite : suites) {
                if (!hasVisibleCase(suite.getCases()))
                    continue;

                adapter.addSuite(suite.getName());

                TestResultResponse.Case[] cases = suite.getCases();
                if (cases != null && cases.length > 0) {
                    for (TestResultResponse.Case testCase : cases) {
                        if (isCaseVisible(testCase)) {
                            testCase.setReportUrl(reportUrl);
                            adapter.addCase(testCase);
                        }
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();

        // The click listener is set again after each display.
        testListView.setOnItemClickListener(new TestCaseClickListener(this));
    }

    /**
     * FAILED and REGRESSION both count as failed, PASSED and FIXED as passed. A null status
     * throws.
     */
    private boolean isCaseVisible(TestResultResponse.Case testCase) {
        return testCase.getStatus().equals("SKIPPED") && skippedToggle.isChecked()
                || (testCase.getStatus().equals("PASSED") || testCase.getStatus().equals("FIXED")) && passedToggle.isChecked()
                || (testCase.getStatus().equals("FAILED") || testCase.getStatus().equals
                ("REGRESSION")) && failedToggle.isChecked();
    }

    /**
     * Applies the same status and toggle test as isCaseVisible and stops at the first match. A
     * null or empty array gives false.
     */
    private boolean hasVisibleCase(TestResultResponse.Case[] cases) {
        if (cases != null && cases.length > 0) {
            for (TestResultResponse.Case testCase : cases) {
                if (testCase.getStatus().equals("SKIPPED") && skippedToggle.isChecked()
                        || (testCase.getStatus().equals("PASSED") || testCase.getStatus().equals("FIXED")) && passedToggle.isChecked()
                        || (testCase.getStatus().equals("FAILED") || testCase.getStatus()
                        .equals("REGRESSION")) && failedToggle.isChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onRefresh() {
        // Only stops the refresh indicator; no data is fetched again.
        swipeRefreshLayout.setRefreshing(false);
    }
}
