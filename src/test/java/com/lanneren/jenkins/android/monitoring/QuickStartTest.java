/*
 * Starts QuickStartActivity with the three extras a notification or the widget sends, then checks
 * which screen it opened and what it left in AccountStore and JobHolder. The start helper waits
 * until the activity finishes before it reads the intent that was started.
 */
package com.lanneren.jenkins.android.monitoring;

import android.content.Intent;

import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick start, as the notification and the widget start it: it makes the named account the
 * one in use and opens its job list at the root (125), a job's details (124) or, once the job has
 * loaded, its details (123); an unknown account opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStartTest extends JenkinsTestSupport {

    @Test
    public void opensListJobAndLoadedJob() throws Exception {
        // Another account in use and a job URL left over, so the checks show that the quick start
        // replaces both.
        Account other = saveAccount("localhost:1", PASSWORD);
        AccountStore.setCurrentAccount(other);
        JobHolder.setJobUrl("job/tools");

        assertEquals(JobListActivity.class.getName(), start(account.getBaseUrl(), 125, null).getComponent().getClassName());
        assertEquals(account, AccountStore.getCurrentAccount());
        // Code 125 clears the job URL, so the list opens at its root.
        assertEquals("", JobHolder.jobUrl);

        Intent details = start(account.getBaseUrl(), 124, "/job/tools/job/lint");
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The leading slash of the job URL is dropped from the stored job path.
        assertEquals("job/tools/job/lint", JobHolder.getJobPath());

        details = start(account.getBaseUrl(), 123, "/job/app-build");
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("job/app-build", JobHolder.getJobPath());

        // The other account is put back in use so the next check can show it is left unchanged.
        AccountStore.setCurrentAccount(other);
        ActivityController<QuickStartActivity> unknown = Robolectric.buildActivity(QuickStartActivity.class,
                intent("unknown.example", 125, null)).setup();
        // An account that was never saved starts nothing and keeps the current account; the test
        // does not wait here, since nothing is expected to happen.
        assertNull(shadowOf(unknown.get()).getNextStartedActivity());
        assertEquals(other, AccountStore.getCurrentAccount());
        unknown.pause().stop().destroy();
    }

    private static Intent intent(String baseUrl, int code, String jobUrl) {
        return new Intent(JenkinsApp.getInstance(), QuickStartActivity.class)
                .putExtra("acc_name_extra", baseUrl)
                .putExtra("cont_activity_extra", code)
                .putExtra("job_url_extra", jobUrl);
    }

    /** Starts the quick start, waits until it finishes and returns what it opened. */
    private static Intent start(String baseUrl, int code, String jobUrl) throws Exception {
        final ActivityController<QuickStartActivity> controller = Robolectric.buildActivity(QuickStartActivity.class,
                intent(baseUrl, code, jobUrl)).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        controller.pause().stop().destroy();
        // The shadow still holds the started intent after the activity is destroyed.
        return shadowOf(controller.get()).getNextStartedActivity();
    }
}
