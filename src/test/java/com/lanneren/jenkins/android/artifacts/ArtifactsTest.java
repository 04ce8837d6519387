/*
 * Drives the job details screen's artifacts page and the job list's instant download against the
 * running JenkinsStub from JenkinsTestSupport. Each page and server answer loads off the main
 * thread, so every step waits with waitFor until the rows or dialog it needs appear. The static
 * helpers openArtifacts, page, rows, groups, filterDialog and chooseAction are shared with
 * ArtifactRulesTest. listsFiltersAndDownloads is one ordered scenario: the extension filter must
 * be chosen before the page is reopened, and the trust-all download must leave its file before the
 * "already there" step can open it.
 */
package com.lanneren.jenkins.android.artifacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.fragment.ArtifactsFragment;
import com.lanneren.jenkins.android.joblist.JobListTest;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.utils.DownloadUtils;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Artifacts of app-build's last successful build (#3) on its details page, their downloads, and
 * the job list's instant download, against the Jenkins stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtifactsTest extends JenkinsTestSupport {

    @Test
    public void listsFiltersAndDownloads() throws Exception {
        ActivityController<JobDetailsActivity> controller = openArtifacts();
        ArtifactsFragment page = page(controller.get());
        // The default filter shows only .apk and .jar files, so reports/summary.txt and
        // out/app-debug.APK are not listed yet.
        assertEquals("{/=[app-release.apk], /libs/=[core.jar, core-sources.jar]}", groups(page));

        AlertDialog filter = filterDialog(page);
        // In the sorted choice list [.APK, .apk, .jar, .txt], index 3 is .txt, which adds the
        // /reports/ group.
        shadowOf(filter).clickOnItem(3);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work the positive button posted redraw the rows before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = "{/=[app-release.apk], /libs/=[core.jar, core-sources.jar], /reports/=[summary.txt]}";
        assertEquals(chosen, groups(page));
        // The activity is torn down and a new one is built; the same groups showing afterwards
        // means the chosen extensions outlast the page.
        controller.pause().stop().destroy();

        controller = openArtifacts();
        final JobDetailsActivity activity = controller.get();
        page = page(activity);
        assertEquals(chosen, groups(page));

        // A plain account hands the download to the system's DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow DownloadManager only records requests, so the test reads request 0 and
        // reports its completion itself.
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Action 0 in the file's action dialog hands the file to DownloadManager for an account
        // without the trust-all flag.
        chooseAction(page, "app-release.apk", 0);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The URL is the server base, the job path, build number 3 and the artifact's relative
        // path.
        assertEquals("http://" + jenkins.getHostAndPort() + "/job/app-build/3/artifact/app-release.apk",
                shadowOf(request).getUri().toString());
        // The request carries a Basic Authorization header built from the account's credentials.
        assertEquals("[Pair{Authorization Basic YWxpY2U6c2VjcmV0}]", shadowOf(request).getRequestHeaders().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking request 0 successful and broadcasting DOWNLOAD_COMPLETE with id 0 lets the app's
        // receiver treat it as finished; idling delivers the broadcast.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // A finished download starts a chooser to open the file.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // A trust-all account fetches the bytes itself into Downloads, showing progress.
        Account trustAll = new Account(account.getBaseUrl(), account.getCustomPort(), Account.HTTP, USER, account.getPassword(), true);
        // The same server and credentials with the last constructor flag true; saving it and
        // making it current makes the page's next action read it.
        AccountStore.saveAccount(trustAll);
        AccountStore.setCurrentAccount(trustAll);
        chooseAction(page, "app-release.apk", 1);
        // The trust-all fetch runs in the background, so the test waits until an activity start is
        // recorded; peek leaves the intent for the assertion below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The saved name is the build number, an underscore and the file name: 3 and
        // app-release.apk give 3_app-release.apk.
        File file = DownloadUtils.getTargetFile("3_app-release.apk");
        // The bytes must match exactly the file the server serves from stubs/data.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/job/app-build/3/artifact/app-release.apk").toPath()),
                Files.readAllBytes(file.toPath()));
        // The progress dialog's last value of 100 shows the progress reached the end of the file.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        // The started activity is a chooser; the intent it wraps opens the downloaded file's URI.
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), open.getData());

        // Already there: opened at once, not fetched again.
        chooseAction(page, "app-release.apk", 2);
        // Action 2 on a file that exists skips the fetch and only shows this toast.
        assertEquals("File already downloaded", ShadowToast.getTextOfLatestToast());
        // The wrapped intent is ACTION_SEND, so action 2 shares the file.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Still one request: neither the trust-all fetch nor the share went through
        // DownloadManager.
        assertEquals(1, shadowOf(manager).getRequestCount());

        // A refused download shows the server's answer and saves no file.
        AccountStore.saveAccount(new Account(account.getBaseUrl(), account.getCustomPort(), Account.HTTP, USER,
                PasswordCipher.encrypt("old", PasswordCipher.createKey(account.getBaseUrl(), USER)), true));
        // Clearing toasts keeps the earlier "File already downloaded" toast from ending the wait
        // below at once.
        ShadowToast.reset();
        chooseAction(page, "core.jar", 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either a toast or a started activity ends the wait, so a download that wrongly
                // succeeds fails on the assertion instead of hanging.
                return ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The saved password was encrypted from "old", so the server answers 401; the toast shows
        // its status line, and the message prints the toast text if it differs.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("HTTP/1.1 401"));
        // A refused download must leave no file under the target name 3_core.jar.
        assertFalse(DownloadUtils.getTargetFile("3_core.jar").exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void instantDownloadOffersApksOfLastSuccessfulBuild() throws Exception {
        ActivityController<JobListActivity> controller = instantDownload(null, "app-build");
        // Only the APK appears; the build's .jar artifacts are not offered.
        assertEquals("[app-release.apk]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // Nothing is started until an artifact is chosen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** A job in a folder downloads from its own path, from its artifacts page and by instant download. */
    @Test
    public void folderJobDownloadsFromItsPath() throws Exception {
        // Storage permissions are granted first so the download path is not stopped at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder's job URL "job/tools" and the job name "lint" select the nested job.
        ActivityController<JobDetailsActivity> details = openArtifacts("job/tools", "lint");
        DownloadManager manager = (DownloadManager) details.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // Action 0 becomes DownloadManager request 0.
        chooseAction(page(details.get()), "checks.jar", 0);
        details.pause().stop().destroy();
        ActivityController<JobListActivity> list = instantDownload("tools", "lint");
        // The first click picks the first artifact in the chooser; the second picks item 0 of the
        // dialog then latest, which ends as request 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.pause().stop().destroy();
        // Each level of the path gets its own "job/" segment: tools then lint, then build 2.
        String build = "http://" + jenkins.getHostAndPort() + "/job/tools/job/lint/2/artifact/build/";
        assertEquals(build + "checks.jar", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals(build + "lint-viewer.apk", shadowOf(shadowOf(manager).getRequest(1)).getUri().toString());
    }

    /**
     * Opens the job list and the folder, if any, clicks instant download and the job, and waits
     * for the artifact chooser.
     */
    private static ActivityController<JobListActivity> instantDownload(String folder, String job) throws Exception {
        // The list loads asynchronously; waiting for app-build as first row makes sure it is
        // filled before clicking.
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        JobListActivity activity = controller.get();
        JobListTest.waitForFirstRow(activity, "app-build");
        if (folder != null) {
            JobListTest.click(activity, folder);
            JobListTest.waitForFirstRow(activity, job);
        }
        // The instant download menu item makes the next job click ask for an artifact.
        shadowOf(activity).clickMenuItem(R.id.action_instant_download);
        JobListTest.click(activity, job);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing title into "null", so the check stays false until
                // the chooser exists.
                return "Choose an artifact".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            }
        });
        return controller;
    }

    static ActivityController<JobDetailsActivity> openArtifacts() throws Exception {
        // An empty folder URL means the job sits at the server's top level.
        return openArtifacts("", "app-build");
    }

    /** Opens the job's details and waits until its artifacts page lists files. */
    static ActivityController<JobDetailsActivity> openArtifacts(String folder, String job) throws Exception {
        // JobHolder is static state the activity reads while it is created, so it must be set
        // before setup().
        JobHolder.setJobUrl(folder);
        JobHolder.setJobName(job);
        final ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArtifactsFragment page = page(controller.get());
                // Before the fragment is added or its view is built, page or getView is null; the
                // wait ends once any artifact row exists.
                return page != null && page.getView() != null && rows(page).getChildCount() > 0;
            }
        });
        return controller;
    }

    static ArtifactsFragment page(JobDetailsActivity activity) {
        // The support library gives null until a fragment was added.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // An empty list stands in for null, so the loop simply finds nothing.
        for (Fragment fragment : fragments != null ? fragments : new ArrayList<Fragment>()) {
            if (fragment instanceof ArtifactsFragment) {
                return (ArtifactsFragment) fragment;
            }
        }
        // Null until the artifacts fragment is added; openArtifacts' wait checks for that.
        return null;
    }

    static LinearLayout rows(ArtifactsFragment page) {
        return (LinearLayout) page.getView().findViewById(R.id.ll_artifacts);
    }

    /** The rows shown, as folder header to the file names under it. */
    static String groups(ArtifactsFragment page) {
        // TreeMap sorts the headers, so "/" comes before "/libs/" and "/reports/" whatever order
        // the page draws them in.
        TreeMap<String, List<String>> groups = new TreeMap<String, List<String>>();
        List<String> files = null;
        for (int i = 0; i < rows(page).getChildCount(); i++) {
            String text = ((TextView) rows(page).getChildAt(i)).getText().toString();
            // Rows starting with "/" are folder headers; each following row is a file in that
            // folder, up to the next header.
            if (text.startsWith("/")) {
                files = new ArrayList<String>();
                groups.put(text, files);
            } else {
                files.add(text);
            }
        }
        // Files keep their row order inside a group, so a result looks like {/=[app-release.apk],
        // /libs/=[core.jar, core-sources.jar]}.
        return groups.toString();
    }

    static AlertDialog filterDialog(ArtifactsFragment page) {
        // The fragment's handler is called directly with a fake item instead of going through a
        // real menu.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the file's row and the action at the index in its action dialog. */
    static void chooseAction(ArtifactsFragment page, String filename, int action) {
        // Every row whose text equals the name is clicked, and each click opens the file's action
        // dialog.
        for (int i = 0; i < rows(page).getChildCount(); i++) {
            if (((TextView) rows(page).getChildAt(i)).getText().toString().equals(filename)) {
                rows(page).getChildAt(i).performClick();
            }
        }
        // The action is picked in the latest dialog, which is the one the row click opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Idling runs whatever the chosen action posted to the main thread before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
