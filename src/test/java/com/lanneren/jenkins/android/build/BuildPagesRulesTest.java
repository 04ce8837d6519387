/*
 * Checks the build screen's console and test pages against server data the test writes itself.
 * Before each test, serveOwnData restarts JenkinsStub on a temporary folder, points the current
 * account at it, and writes a build JSON for app-build #3 with result FAILURE. Each test then
 * writes the files its page needs with write and opens the screen with open, finding pages through
 * BuildDetailsTest.page. Nothing is written before serveOwnData runs, so every file a test relies
 * on is written inside the test.
 */
package com.lanneren.jenkins.android.build;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.BuildDetailsActivity;
import com.lanneren.jenkins.android.fragment.BuildConsoleOutputFragment;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;
import com.lanneren.jenkins.stub.JenkinsStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the build screen's console page (too long output, the stored copy) and of its test
 * filters (child reports, FIXED cases, suites left out), against a stand-in serving app-build #3
 * from a folder the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildPagesRulesTest extends JenkinsTestSupport {

    /**
     * The folder's root becomes the server's data root; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void serveOwnData() throws Exception {
        // The shared server is replaced; the new one listens on its own port, so the account must
        // be saved again and made current.
        jenkins.shutdown();
        jenkins = new JenkinsStub(folder.getRoot(), USER, PASSWORD);
        jenkins.start();
        AccountStore.setCurrentAccount(saveAccount(jenkins.getHostAndPort(), PASSWORD));
        write("api.json", "{\"number\": 3, \"fullDisplayName\": \"app-build #3\", \"result\": \"FAILURE\", \"actions\": [],"
                + " \"url\": \"${JENKINS_URL}/job/app-build/3/\"}");
        // The static job must be set before any activity is built.
        JobHolder.setJobName("app-build");
        JobHolder.setJobUrl("");
    }

    @Test
    public void consoleOverTheLimitGetsLogButtonAndFinishedOutputIsStored() throws Exception {
        // 512 × 1024 + 1 = 524289 characters, one more than 512 KiB.
        char[] log = new char[512 * 1024 + 1];
        Arrays.fill(log, 'x');
        write("logText/progressiveHtml", new String(log));
        ActivityController<BuildDetailsActivity> controller = open();
        final BuildConsoleOutputFragment console = (BuildConsoleOutputFragment) BuildDetailsTest.page(controller.get(), 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Over the limit, the page shows the log button layout instead of the text.
                return console.logLayout.getVisibility() == View.VISIBLE;
            }
        });
        console.logButton.performClick();
        // The button opens the plain consoleText URL of build 3 under /view/All.
        assertEquals("http://" + jenkins.getHostAndPort() + "/view/All/job/app-build/3/consoleText",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // The activity is destroyed before the log is rewritten, so the next open starts fresh.
        controller.pause().stop().destroy();

        write("logText/progressiveHtml", "first run");
        // The first open of a finished build shows and stores the server's text.
        assertEquals("first run", consoleText().trim());
        write("logText/progressiveHtml", "changed on the server");
        // After the server's log changes, a new open still shows the stored copy.
        assertEquals("first run", consoleText().trim());
    }

    @Test
    public void filtersHideSuitesWithoutShownCasesInChildReportsToo() throws Exception {
        // ATest with a FIXED and a FAILED case is the top-level suite; the child report adds BTest
        // with a SKIPPED case and CTest with a REGRESSION case.
        write("testReport/api.json", "{\"failCount\": 2, \"skipCount\": 1, \"passCount\": 1, \"suites\": ["
                + "{\"name\": \"ATest\", \"cases\": [" + testCase("a.ATest", "fixed", "FIXED") + ", " + testCase("a.ATest", "broken", "FAILED") + "]}],"
                + " \"childReports\": [{\"child\": {\"url\": \"${JENKINS_URL}/job/app-build/core/3/\"}, \"result\": {\"suites\": ["
                + "{\"name\": \"BTest\", \"cases\": [" + testCase("b.BTest", "later", "SKIPPED") + "]},"
                + "{\"name\": \"CTest\", \"cases\": [" + testCase("CTest", "again", "REGRESSION") + "]}]}}]}");
        ActivityController<BuildDetailsActivity> controller = open();
        View tests = BuildDetailsTest.page(controller.get(), 2).getView();
        final ListView list = (ListView) tests.findViewById(R.id.lv_tests);
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() > 0;
                }
            });
            // Child suites BTest and CTest first, then ATest: three headers and four cases.
            assertEquals(7, list.getCount());
            // Hiding failed removes "broken" and the REGRESSION case "again"; CTest is left with
            // no case so its header goes, and the FIXED case stays.
            tests.findViewById(R.id.tbtn_show_failed).performClick();
            assertEquals(Arrays.asList("BTest", "later", "ATest", "fixed"), rows(list));
            // Hiding skipped removes "later", and BTest with it.
            tests.findViewById(R.id.tbtn_show_skipped).performClick();
            assertEquals(Arrays.asList("ATest", "fixed"), rows(list));

            tests.findViewById(R.id.tbtn_show_skipped).performClick();
            // With skipped shown again the rows are BTest, later, ATest, fixed, so position 1 is
            // "later".
            shadowOf(list).performItemClick(1);
            // The child report's own URL is used, and the class name b.BTest becomes the path
            // b/BTest.
            assertEquals("http://" + jenkins.getHostAndPort() + "/job/app-build/core/3/testReport/b/BTest/later/",
                    shadowOf(controller.get()).getNextStartedActivity().getDataString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private ActivityController<BuildDetailsActivity> open() {
        return Robolectric.buildActivity(BuildDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BuildDetailsActivity.class).putExtra("build_number", 3)).setup();
    }

    /** Opens the build and returns its console page's text once shown. */
    private String consoleText() throws Exception {
        ActivityController<BuildDetailsActivity> controller = open();
        final BuildConsoleOutputFragment console = (BuildConsoleOutputFragment) BuildDetailsTest.page(controller.get(), 1);
        // Tearing down in finally keeps a failed wait from leaving the activity running.
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return console.outputView.getText().length() > 0;
                }
            });
            return console.outputView.getText().toString();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // String rows are suite headers; every other row is a Case and is shown by its name.
            rows.add(item instanceof String ? (String) item : ((com.lanneren.jenkins.android.network.response.TestResultResponse.Case) item).getName());
        }
        return rows;
    }

    private static String testCase(String className, String name, String status) {
        // Builds one case's JSON; names go in unescaped, so they must hold no quotes.
        return "{\"className\": \"" + className + "\", \"name\": \"" + name + "\", \"status\": \"" + status + "\"}";
    }

    private void write(String path, String text) throws Exception {
        // Every path is relative to build 3 of app-build under the served folder, and missing
        // parent folders are created.
        File file = new File(folder.getRoot(), "job/app-build/3/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
