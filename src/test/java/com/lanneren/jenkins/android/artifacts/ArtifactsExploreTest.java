package com.lanneren.jenkins.android.artifacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.fragment.ArtifactsFragment;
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

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Explore. */
@RunWith(RobolectricTestRunner.class)
public class ArtifactsExploreTest extends JenkinsTestSupport {

    @Test
    public void explore() throws Exception {
        JobHolder.setJobName("app-build");
        JobHolder.setJobUrl("");
        ActivityController<JobDetailsActivity> controller = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        final JobDetailsActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArtifactsFragment f = fragment(activity);
                return f != null && f.getView() != null && ((LinearLayout) f.getView().findViewById(R.id.ll_artifacts)).getChildCount() > 0;
            }
        });
        final ArtifactsFragment f = fragment(activity);
        System.out.println("ROWS " + rows(f));
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ITEMS " + java.util.Arrays.toString(shadowOf(d).getItems()) + " checked " + d.getListView().getCheckedItemPositions() );
        shadowOf(d).clickOnItem(3);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("ROWS2 " + rows(f));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LinearLayout l = (LinearLayout) f.getView().findViewById(R.id.ll_artifacts);
        l.getChildAt(1).performClick();
        AlertDialog a = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ACTIONS " + java.util.Arrays.toString(shadowOf(a).getItems()));
        shadowOf(a).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DownloadManager dm = (android.app.DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager sdm = shadowOf(dm);
        System.out.println("REQS " + sdm.getRequestCount());
        android.app.DownloadManager.Request r = sdm.getRequest(0);
        System.out.println("REQ " + shadowOf(r).getUri() + " " + shadowOf(r).getDestination() + " " + shadowOf(r).getRequestHeaders());
        shadowOf(r).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("STARTED " + shadowOf(activity).getNextStartedActivity());
        android.database.Cursor c = dm.query(new android.app.DownloadManager.Query().setFilterById(0));
        System.out.println("CURSOR " + c.moveToFirst() + " " + c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)));
        System.out.println("DIALOGS " + org.robolectric.shadows.ShadowDialog.getShownDialogs() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        final JobDetailsActivity activity2 = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArtifactsFragment f = fragment(activity2);
                return f != null && f.getView() != null && ((LinearLayout) f.getView().findViewById(R.id.ll_artifacts)).getChildCount() > 0;
            }
        });
        System.out.println("ROWS3 " + rows(fragment(activity2)));
        com.lanneren.jenkins.android.network.model.Account ta = new com.lanneren.jenkins.android.network.model.Account(account.getBaseUrl(), account.getCustomPort(), com.lanneren.jenkins.android.network.model.Account.HTTP, USER, account.getPassword(), true);
        com.lanneren.jenkins.android.storage.AccountStore.saveAccount(ta);
        com.lanneren.jenkins.android.storage.AccountStore.setCurrentAccount(ta);
        LinearLayout l2 = (LinearLayout) fragment(activity2).getView().findViewById(R.id.ll_artifacts);
        l2.getChildAt(1).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final java.io.File file = com.lanneren.jenkins.android.network.utils.DownloadUtils.getTargetFile("3_app-release.apk");
        System.out.println("FILE " + file + " " + file.exists());
        final android.content.Intent[] next = new android.content.Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity2).getNextStartedActivity();
                return next[0] != null;
            }
        });
        System.out.println("STARTED2 " + next[0] + " " + next[0].getExtras() + " " + file.length());
        android.app.ProgressDialog pd = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().get(org.robolectric.shadows.ShadowDialog.getShownDialogs().size() - 1);
        System.out.println("PROGRESS " + pd.getProgress() + " " + pd.isShowing());
        l2.getChildAt(1).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + shadowOf(activity2).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    static ArtifactsFragment fragment(JobDetailsActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArtifactsFragment) return (ArtifactsFragment) f;
        }
        return null;
    }

    static String rows(ArtifactsFragment f) {
        LinearLayout l = (LinearLayout) f.getView().findViewById(R.id.ll_artifacts);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) b.append(((TextView) l.getChildAt(i)).getText()).append(", ");
        return b.toString();
    }
}
