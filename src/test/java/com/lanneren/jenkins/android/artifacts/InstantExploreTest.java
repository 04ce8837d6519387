package com.lanneren.jenkins.android.artifacts;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Explore. */
@RunWith(RobolectricTestRunner.class)
public class InstantExploreTest extends JenkinsTestSupport {

    @Test
    public void explore() throws Exception {
        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        final JobListActivity activity = controller.get();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f.getView() != null && f.getArguments().getInt("view_index") == 0) {
                        list[0] = (RecyclerView) f.getView().findViewById(R.id.lv_list);
                        return list[0].getChildCount() > 0;
                    }
                }
                return false;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.action_instant_download);
        for (int i = 0; i < list[0].getChildCount(); i++) {
            String name = ((TextView) list[0].getChildAt(i).findViewById(R.id.tv_job_name)).getText().toString();
            System.out.println("ROW " + name);
            if (name.equals("app-build")) list[0].getChildAt(i).performClick();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && shadowOf(d).getTitle() != null && shadowOf(d).getTitle().toString().startsWith("Choose");
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("CHOOSER " + java.util.Arrays.toString(shadowOf(d).getItems()) + " " + shadowOf(d).getMessage());
        shadowOf(d).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ACTIONS " + shadowOf(a).getTitle() + java.util.Arrays.toString(shadowOf(a).getItems()));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DownloadManager dm = (android.app.DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        android.app.DownloadManager.Request r = shadowOf(dm).getRequest(0);
        System.out.println("REQ " + shadowOf(r).getUri() + " " + shadowOf(r).getDestination());
        shadowOf(r).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("STARTED " + shadowOf(activity).getNextStartedActivity().getExtras());
        controller.pause().stop().destroy();
    }
}
