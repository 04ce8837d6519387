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
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.fragment.ArtifactsFragment;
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
import static org.junit.Assert.assertNull;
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
        assertEquals("{/=[app-release.apk], /libs/=[core.jar, core-sources.jar]}", groups(page));

        AlertDialog filter = filterDialog(page);
        shadowOf(filter).clickOnItem(3);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = "{/=[app-release.apk], /libs/=[core.jar, core-sources.jar], /reports/=[summary.txt]}";
        assertEquals(chosen, groups(page));
        controller.pause().stop().destroy();

        controller = openArtifacts();
        final JobDetailsActivity activity = controller.get();
        page = page(activity);
        assertEquals(chosen, groups(page));

        // A plain account hands the download to the system's DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        chooseAction(page, "app-release.apk", 0);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://" + jenkins.getHostAndPort() + "/job/app-build/3/artifact/app-release.apk",
                shadowOf(request).getUri().toString());
        assertEquals("[Pair{Authorization Basic YWxpY2U6c2VjcmV0}]", shadowOf(request).getRequestHeaders().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // A trust-all account fetches the bytes itself into Downloads, showing progress.
        Account trustAll = new Account(account.getBaseUrl(), account.getCustomPort(), Account.HTTP, USER, account.getPassword(), true);
        AccountStore.saveAccount(trustAll);
        AccountStore.setCurrentAccount(trustAll);
        chooseAction(page, "app-release.apk", 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        File file = DownloadUtils.getTargetFile("3_app-release.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/job/app-build/3/artifact/app-release.apk").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), open.getData());

        // Already there: opened at once, not fetched again.
        chooseAction(page, "app-release.apk", 2);
        assertEquals("File already downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(1, shadowOf(manager).getRequestCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void instantDownloadOffersApksOfLastSuccessfulBuild() throws Exception {
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        final JobListActivity activity = controller.get();
        final List<RecyclerView> lists = new ArrayList<RecyclerView>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment.getView() != null && fragment.getArguments().getInt("view_index") == 0) {
                        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.lv_list);
                        lists.add(list);
                        return list.getChildCount() > 0;
                    }
                }
                return false;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_instant_download);
        RecyclerView list = lists.get(lists.size() - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_job_name)).getText().toString().equals("app-build")) {
                list.getChildAt(i).performClick();
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Choose an artifact".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            }
        });
        assertEquals("[app-release.apk]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** Opens app-build's details and waits until its artifacts page lists files. */
    static ActivityController<JobDetailsActivity> openArtifacts() throws Exception {
        JobHolder.setJobUrl("");
        JobHolder.setJobName("app-build");
        final ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArtifactsFragment page = page(controller.get());
                return page != null && page.getView() != null && rows(page).getChildCount() > 0;
            }
        });
        return controller;
    }

    static ArtifactsFragment page(JobDetailsActivity activity) {
        // The support library gives null until a fragment was added.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments != null ? fragments : new ArrayList<Fragment>()) {
            if (fragment instanceof ArtifactsFragment) {
                return (ArtifactsFragment) fragment;
            }
        }
        return null;
    }

    static LinearLayout rows(ArtifactsFragment page) {
        return (LinearLayout) page.getView().findViewById(R.id.ll_artifacts);
    }

    /** The rows shown, as folder header to the file names under it. */
    static String groups(ArtifactsFragment page) {
        TreeMap<String, List<String>> groups = new TreeMap<String, List<String>>();
        List<String> files = null;
        for (int i = 0; i < rows(page).getChildCount(); i++) {
            String text = ((TextView) rows(page).getChildAt(i)).getText().toString();
            if (text.startsWith("/")) {
                files = new ArrayList<String>();
                groups.put(text, files);
            } else {
                files.add(text);
            }
        }
        return groups.toString();
    }

    static AlertDialog filterDialog(ArtifactsFragment page) {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the file's row and the action at the index in its action dialog. */
    static void chooseAction(ArtifactsFragment page, String filename, int action) {
        for (int i = 0; i < rows(page).getChildCount(); i++) {
            if (((TextView) rows(page).getChildAt(i)).getText().toString().equals(filename)) {
                rows(page).getChildAt(i).performClick();
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
