/*
 * Drives monitoring of one job through its whole life under Robolectric: the details menu arms a
 * repeating alarm, the Monitoring screen lists the job and changes the interval, and firing the
 * alarm only records a sync request, which the test then runs itself through SyncAdapter.
 * Monitored jobs are stored under a key made of R.string.pref_monitored_jobs plus the account's
 * base URL; storedJob and store read and write that key, so each step sees what the sync before it
 * saved. The second test runs its own JenkinsStub over a temporary folder so it can rewrite the
 * job's api.json between syncs. The third test switches Wi-Fi in the shadow ConnectivityManager.
 * Within each test the steps depend on the state that earlier steps leave behind.
 */
package com.lanneren.jenkins.android.monitoring;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.JenkinsApp;
import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.JobDetailsActivity;
import com.lanneren.jenkins.android.activity.MonitoredJobDetailsActivity;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.activity.QuickStartActivity;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJob;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJobs;
import com.lanneren.jenkins.android.network.monitoring.SyncAdapter;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.app.R;
import com.lanneren.jenkins.stub.JenkinsStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Monitoring against the Jenkins stand-in: a job's monitor action, the Monitoring screen and its
 * interval, the alarm's sync and its notification, the job's switches and its removal; then the
 * rules by which a sync notifies, and the alarm's wait for Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends JenkinsTestSupport {

    /**
     * A fresh folder for each test; the second test's JenkinsStub is built on its root, so the
     * api.json written below it is what that server returns.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final JenkinsApp app = JenkinsApp.getInstance();
    /**
     * The shadow exposes the scheduled repeating alarms, with their intervals, and lets the test
     * fire one by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Sync requests are counted per account and authority, so this must be the authority the app
     * requests with or the counts read zero.
     */
    private final String authority = app.getString(R.string.content_authority);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void monitorSyncNotifyAndRemove() throws Exception {
        // The job list's click chooses the job; its details screen monitors it.
        JobHolder.setJobUrl("");
        // Names the job the details screen shows through the shared static JobHolder, as a click
        // in the job list would.
        JobHolder.setJobName("app-build");
        ActivityController<JobDetailsActivity> details = Robolectric.buildActivity(JobDetailsActivity.class).setup();
        final JobDetailsActivity detailsActivity = details.get();
        // The details screen loads asynchronously, so the test waits for the title to show the job
        // before it uses the monitor action.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "app-build".equals(detailsActivity.getTitle().toString());
            }
        });
        shadowOf(detailsActivity).clickMenuItem(R.id.action_monitor);
        details.pause().stop().destroy();
        // Monitoring a job schedules a repeating alarm at the default interval of 15 minutes,
        // which is 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);

        ActivityController<MonitoringActivity> monitoring = Robolectric.buildActivity(MonitoringActivity.class).setup();
        MonitoringActivity screen = monitoring.get();
        ListView list = (ListView) screen.findViewById(R.id.lv_job_list);
        TextView interval = (TextView) screen.findViewById(R.id.tv_refresh_interval);
        assertEquals("app-build", ((MonitoredJob) list.getItemAtPosition(0)).getName());
        assertEquals("Refresh every 15 minutes", interval.getText().toString());

        // The interval row opens a dialog whose view is an EditText; confirming 30 updates the
        // label and reschedules.
        screen.findViewById(R.id.rl_refresh_interval).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("30");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so that the label and the alarm reflect the
        // confirmed value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Refresh every 30 minutes", interval.getText().toString());
        // There is still only one alarm, so rescheduling replaced the old one; the new interval is
        // 30 * 60 * 1000 = 1800000 ms.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(30 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);

        // The job last saw build 2; the stand-in's last build, 3, ended UNSTABLE.
        MonitoredJob seen = storedJob();
        // With build 2 stored as the last one seen, the server's build 3 counts as new.
        seen.setLastBuildNumber(2);
        store(seen);
        // Firing the alarm only requests a sync, which ShadowContentResolver records along with
        // its extras; the adapter is run by hand on the next lines.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        android.accounts.Account syncAccount = syncAccount(account);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(syncAccount, authority);
        assertEquals(1, status.syncRequests);
        sync(syncAccount, status.syncExtras);
        // The notification is posted off the test thread, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 1;
            }
        });
        // The notification's PendingIntent opens the quick start for this account and job with
        // code 123.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(QuickStartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(account.getBaseUrl(), open.getStringExtra("acc_name_extra"));
        assertEquals("/job/app-build", open.getStringExtra("job_url_extra"));
        assertEquals(123, open.getIntExtra("cont_activity_extra", 0));
        // The sync stored build 3 as seen, which is why syncing again below raises no
        // notification.
        assertEquals(3, storedJob().getLastBuildNumber());
        // The sync account's name holds the account with its password: it is not logged.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(syncAccount.name));
        }

        notifications.cancelAll();
        // Same server answer, same build 3: the sync stores the colour but notifies of nothing.
        syncAndWait(syncAccount, "yellow");
        assertEquals(0, shadowOf(notifications).size());

        // Clicking the row starts MonitoredJobDetailsActivity; the intent it started is taken from
        // the Monitoring screen's shadow to build that screen.
        list.performItemClick(null, 0, 0);
        ActivityController<MonitoredJobDetailsActivity> jobScreen = Robolectric.buildActivity(
                MonitoredJobDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        ((CheckBox) jobScreen.get().findViewById(R.id.cb_build_failure)).performClick();
        // Unticking the failure box is saved at once, and the unstable switch stays on.
        assertFalse(storedJob().isTriggerNotificationOnFailure());
        assertTrue(storedJob().isTriggerNotificationOnUnstable());

        // Confirming removal of the only job finishes the screen and cancels the alarm.
        shadowOf(jobScreen.get()).clickMenuItem(R.id.action_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jobScreen.get().isFinishing());
        assertEquals(0, alarms.getScheduledAlarms().size());
        jobScreen.pause().stop().destroy();
        // The Monitoring screen reloads its list from storage on resume, so it now shows no rows.
        monitoring.pause().resume();
        assertEquals(0, list.getCount());
        monitoring.pause().stop().destroy();

        // Watching a job again arms the alarm again, at the interval chosen.
        MonitoringActivity.addMonitoredJob(app, prefs, account, seen, 15);
        // The alarm uses the 30 minutes chosen in the dialog, not the 15 passed here.
        assertEquals(30 * 60 * 1000, alarms.peekNextScheduledAlarm().interval);
    }

    /**
     * A sync asks the account it syncs, not the one in use, and notifies only of a new ended build
     * of a watched result; it keeps an ended build's number and a running build's settled colour.
     */
    @Test
    public void notifiesOnlyOfNewEndedWatchedBuilds() throws Exception {
        // Paths under the folder root follow the URL path the sync asks the stub server for.
        File job = new File(folder.getRoot(), "job/app-build/api.json");
        job.getParentFile().mkdirs();
        // A second server with the same user and password, whose file can be rewritten between
        // syncs.
        JenkinsStub server = new JenkinsStub(folder.getRoot(), USER, PASSWORD);
        server.start();
        try {
            Account serverAccount = saveAccount(server.getHostAndPort(), PASSWORD);
            AccountStore.setCurrentAccount(serverAccount);
            // The job starts at build 3 with failure notifications turned off.
            MonitoredJob watched = new MonitoredJob("app-build", "yellow", "/job/app-build", 3);
            watched.setTriggerNotificationOnFailure(false);
            MonitoringActivity.addMonitoredJob(app, prefs, serverAccount, watched, 15);
            android.accounts.Account syncAccount = syncAccount(serverAccount);
            // Another account is put in use, so the sync must reach the server of the account it
            // is given.
            AccountStore.setCurrentAccount(saveAccount("localhost:1", PASSWORD));

            // Build 4 failed, but failures are not watched: there is no notification, yet 4 is
            // stored as the last build seen.
            write(job, "{\"color\": \"red\", \"lastBuild\": {\"number\": 4, \"result\": \"FAILURE\"}}");
            syncAndWait(syncAccount, "red");
            assertEquals(0, shadowOf(notifications).size());
            assertEquals(4, storedJob().getLastBuildNumber());

            // Build 5 is still running and has no result, so the stored number stays 4; the colour
            // kept is blue, without the _anime suffix.
            write(job, "{\"color\": \"blue_anime\", \"lastBuild\": {\"number\": 5}}");
            syncAndWait(syncAccount, "blue_anime");
            assertEquals(0, shadowOf(notifications).size());
            assertEquals(4, storedJob().getLastBuildNumber());
            assertEquals("blue", storedJob().getLastColor());

            // Build 5 has now ended in SUCCESS and is newer than 4, so one notification is raised
            // and 5 is stored.
            write(job, "{\"color\": \"blue\", \"lastBuild\": {\"number\": 5, \"result\": \"SUCCESS\"}}");
            syncAndWait(syncAccount, "blue");
            assertEquals(1, shadowOf(notifications).size());
            assertEquals(5, storedJob().getLastBuildNumber());

            // A notification of another account's job leaves the first one opening its own job.
            Account other = saveAccount("localhost:" + jenkins.getPort(), PASSWORD);
            AccountStore.setCurrentAccount(other);
            MonitoringActivity.addMonitoredJob(app, prefs, other, new MonitoredJob("param-job", "blue", "/job/param-job", 0), 15);
            sync(syncAccount(other), new Bundle());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(notifications).size() == 2;
                }
            });
            // The TreeSet sorts the two lines, so the check does not depend on the order of the
            // notifications.
            TreeSet<String> opened = new TreeSet<String>();
            for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
                Intent open = shadowOf(notification.contentIntent).getSavedIntent();
                opened.add(open.getStringExtra("acc_name_extra") + " " + open.getStringExtra("job_url_extra"));
            }
            // Each notification keeps its own account and job, so posting the second did not
            // change the first's intent.
            assertEquals("[127.0.0.1 /job/app-build, localhost /job/param-job]", opened.toString());
        } finally {
            // The server is shut down in finally so that a failed assertion does not leave it
            // running.
            server.shutdown();
        }
    }

    /**
     * With sync on Wi-Fi only, the alarm requests no sync while Wi-Fi is down, and one when it is up.
     */
    @Test
    public void alarmWaitsForWifiWhenAsked() throws Exception {
        MonitoringActivity.addMonitoredJob(app, prefs, account, new MonitoredJob("app-build", "yellow", "/job/app-build", 3), 15);
        // Turns on the preference to sync only on Wi-Fi.
        prefs.edit().putBoolean(app.getString(R.string.pref_sync_only_on_wlan), true).commit();
        android.accounts.Account syncAccount = syncAccount(account);
        // The first pass has Wi-Fi disconnected and the second has it connected; the same alarm is
        // fired in both.
        for (boolean wifi : new boolean[] {false, true}) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                    ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                            : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            // Passing true creates the status if none exists yet, so the first lookup reads 0
            // instead of failing; the count is cumulative, so 1 after the second pass means only
            // that pass made a request.
            assertEquals(wifi ? 1 : 0, ShadowContentResolver.getStatus(syncAccount, authority, true).syncRequests);
        }
    }

    private android.accounts.Account syncAccount(Account jenkinsAccount) {
        // The sync account is looked up by the Gson JSON of the app account.
        return MonitoringActivity.findAccount(app, new Gson().toJson(jenkinsAccount));
    }

    private void sync(android.accounts.Account syncAccount, Bundle extras) {
        // Calls onPerformSync on the test thread with no provider client and a fresh SyncResult;
        // the results are awaited by the callers.
        new SyncAdapter(app, true).onPerformSync(syncAccount, extras, authority, null, new SyncResult());
    }

    /** Syncs, and waits until the sync has stored the job with the colour the server gives. */
    private void syncAndWait(android.accounts.Account syncAccount, final String color) throws Exception {
        // Setting the colour to none first lets the wait tell this sync's write apart from the
        // state left before, even when the sync posts no notification.
        MonitoredJob job = storedJob();
        job.setColor("none");
        store(job);
        sync(syncAccount, new Bundle());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return color.equals(storedJob().getColor());
            }
        });
    }

    private MonitoredJob storedJob() {
        // Always reads the first job stored for the test's main account, whichever account is in
        // use.
        return MonitoringActivity.readJobs(app.getString(R.string.pref_monitored_jobs) + account.getBaseUrl()).getMonitoredJobs().get(0);
    }

    private void store(MonitoredJob job) {
        // Replaces the whole stored list with this single job.
        MonitoredJobs jobs = new MonitoredJobs();
        jobs.getMonitoredJobs().add(job);
        MonitoringActivity.saveJobs(app.getString(R.string.pref_monitored_jobs) + account.getBaseUrl(), jobs);
    }

    private static void write(File file, String json) throws Exception {
        // Overwrites the file with the UTF-8 bytes of the JSON.
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
