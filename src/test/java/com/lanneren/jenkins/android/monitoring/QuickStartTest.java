package com.lanneren.jenkins.android.monitoring;

import android.content.Intent;

import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.util.JobHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Quick start.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStartTest extends JenkinsTestSupport {

    @Test
    public void explore() throws Exception {
        for (int code : new int[] {125, 124, 123}) {
            JobHolder.setJobUrl("stale");
            Intent intent = new Intent(JenkinsApp.getInstance(), QuickStartActivity.class)
                    .putExtra("acc_name_extra", account.getBaseUrl())
                    .putExtra("cont_activity_extra", code)
                    .putExtra("job_url_extra", "/job/app-build");
            final ActivityController<QuickStartActivity> c = Robolectric.buildActivity(QuickStartActivity.class, intent).setup();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return c.get().isFinishing();
                }
            });
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            System.out.println("CODE " + code + " -> " + next + " path=" + JobHolder.getJobPath() + " jobUrl=" + JobHolder.jobUrl + " current=" + JobHolder.currentPath);
            c.pause().stop().destroy();
            if (code != 125) {
                final ActivityController<JobDetailsActivity> d = Robolectric.buildActivity(JobDetailsActivity.class, next).setup();
                try {
                    waitFor(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return "app-build".equals(String.valueOf(d.get().getTitle()));
                        }
                    });
                    System.out.println("DETAILS OK");
                } catch (AssertionError e) {
                    System.out.println("DETAILS FAIL " + d.get().getTitle());
                }
                d.pause().stop().destroy();
            }
        }
    }
}
