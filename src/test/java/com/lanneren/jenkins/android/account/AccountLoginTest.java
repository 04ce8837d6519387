/*
 * Drives the launcher and login screens through Robolectric against the Jenkins stub.
 * JenkinsTestSupport has already saved one account for the stub and made it current before each
 * test, so counts start at one. Each test clicks widgets, waits on the main looper for the
 * asynchronous login, and then checks the stored accounts, the preferences, the files, and which
 * activity was started next. The helper started takes the next started intent from a shadow, and
 * waitFinished destroys the login activity once it is finishing.
 */
package com.lanneren.jenkins.android.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanneren.jenkins.android.JenkinsTestSupport;
import com.lanneren.jenkins.android.activity.AccountSelectionActivity;
import com.lanneren.jenkins.android.activity.JobListActivity;
import com.lanneren.jenkins.android.activity.LoginActivity;
import com.lanneren.jenkins.android.activity.MonitoringActivity;
import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.network.monitoring.MonitoredJobs;
import com.lanneren.jenkins.android.network.utils.IOUtils;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts from the launcher against the Jenkins stand-in: add and log in, a wrong password, the
 * field checks, edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends JenkinsTestSupport {

    @Test
    public void newAccountLogsInLandsOnJobListAndIsListedOnNextStart() throws Exception {
        AccountSelectionActivity start = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        start.findViewById(R.id.btn_add_account).performClick();
        ActivityController<LoginActivity> login = login(shadowOf(start).getNextStartedActivity(), "localhost", PASSWORD);
        // A login that succeeds finishes the activity, so waiting for that is the sign that the
        // login went through.
        waitFinished(login);
        assertEquals(JobListActivity.class.getName(), started(login.get()));
        // The stored password must not equal the plain one, yet it must decrypt with the key built
        // from host and user.
        String saved = AccountStore.getCurrentAccount().getPassword();
        assertNotEquals(PASSWORD, saved);
        assertEquals(PASSWORD, PasswordCipher.decrypt(saved, PasswordCipher.createKey("localhost", USER)));

        AccountSelectionActivity next = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        ListView list = (ListView) next.findViewById(R.id.lv_accounts);
        // Row 0 holds the account saved in setup and row 1 holds the new one, shown as user@host.
        assertEquals("alice@localhost", list.getAdapter().getItem(1));
        // Clicking row 0 makes the setup account current and opens its job list.
        list.performItemClick(null, 0, 0);
        assertEquals(account.getBaseUrl(), AccountStore.getCurrentAccount().getBaseUrl());
        assertEquals(JobListActivity.class.getName(), started(next));
    }

    @Test
    public void wrongPasswordShowsErrorAndSavesNothing() throws Exception {
        ActivityController<LoginActivity> login = login(new Intent(), "localhost", "wrong");
        final TextView error = (TextView) login.get().findViewById(R.id.error_holder);
        // Login runs asynchronously, so the error label only becomes visible after the main looper
        // has processed the reply.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(login.get().getString(R.string.error_wrong_credentials), error.getText().toString());
        // Only the account saved in setup remains; the failed login added nothing.
        assertEquals(1, AccountStore.getAccounts().size());
        // No activity was started, so the screen stays on the login form.
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        login.pause().stop().destroy();
    }

    @Test
    public void emptyUrlAndTooLargePortShowFieldErrors() {
        // A URL of only a space is rejected synchronously with the empty-URL error, so there is
        // nothing to wait for.
        ActivityController<LoginActivity> login = login(new Intent(), " ", PASSWORD);
        LoginActivity activity = login.get();
        EditText url = (EditText) activity.findViewById(R.id.txt_jenkins_url);
        assertEquals(activity.getString(R.string.jenkins_url_empty), url.getError().toString());

        EditText port = (EditText) activity.findViewById(R.id.txt_custom_port);
        url.setText("localhost");
        // 65536 is one above the largest TCP port, 65535.
        port.setText("65536");
        activity.findViewById(R.id.btn_save_config_and_login).performClick();
        assertEquals(activity.getString(R.string.port_not_allowed), port.getError().toString());
        login.pause().stop().destroy();
    }

    @Test
    public void editingChangesTheSavedAccount() throws Exception {
        // The intent comes from a long press on the setup account, so the screen edits that
        // account instead of adding a new one.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, editIntent()).setup();
        ((EditText) login.get().findViewById(R.id.txt_jenkins_url)).setText("localhost");
        login.get().findViewById(R.id.btn_save_config_and_login).performClick();
        waitFinished(login);
        // Saving an edit replaces the account: the count stays one, and its base URL is now the
        // new host.
        assertEquals(1, AccountStore.getAccounts().size());
        assertEquals("localhost", AccountStore.getAccounts().get(0).getBaseUrl());
    }

    @Test
    public void deletingRemovesTheAccountAndItsData() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, editIntent()).setup();
        LoginActivity activity = login.get();
        // The base URL plus "_" is the per-account prefix that the deletion must clean up.
        String prefix = account.getBaseUrl() + "_";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeds one piece of each kind of per-account data: a sort preference, a monitored-jobs
        // list, and a console file.
        preferences.edit().putInt(prefix + activity.getString(R.string.pref_job_list_sorting), 1).apply();
        MonitoringActivity.saveJobs(activity.getString(R.string.pref_monitored_jobs) + account.getBaseUrl(), new MonitoredJobs());
        IOUtils.writeStringAsFile("output", prefix + "console.txt");

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Selects Delete from the options menu, then confirms with the dialog's positive button.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work that the confirmation posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AccountStore.getAccounts().isEmpty());
        assertNull(AccountStore.getCurrentAccount());
        assertFalse(preferences.contains(prefix + activity.getString(R.string.pref_job_list_sorting)));
        // No .txt file remains after the deletion, so the seeded console file is gone.
        assertEquals(0, IOUtils.getListFiles(".txt").size());
        // After a deletion the app returns to the launcher screen.
        assertEquals(AccountSelectionActivity.class.getName(), started(activity));
        login.pause().stop().destroy();
    }

    /** Long-presses the saved account on the launcher: the login screen's intent. */
    private Intent editIntent() {
        AccountSelectionActivity start = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        ListView list = (ListView) start.findViewById(R.id.lv_accounts);
        // Calls the long-click listener directly on row 0, the setup account, without a real view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Returns the intent the launcher started, which the callers use to build the edit screen.
        return shadowOf(start).getNextStartedActivity();
    }

    /** Fills the login screen for the stand-in over http and presses login. */
    private ActivityController<LoginActivity> login(Intent intent, String url, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        // Chooses http, because the stub serves plain http on the port it reports.
        activity.findViewById(R.id.rdb_http).performClick();
        ((EditText) activity.findViewById(R.id.txt_jenkins_url)).setText(url);
        ((EditText) activity.findViewById(R.id.txt_custom_port)).setText(Integer.toString(jenkins.getPort()));
        ((EditText) activity.findViewById(R.id.txt_username)).setText(USER);
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        activity.findViewById(R.id.btn_save_config_and_login).performClick();
        return controller;
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void waitFinished(final ActivityController<LoginActivity> login) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.get().isFinishing();
            }
        });
        // The activity is torn down only after it has finished, so its lifecycle ends cleanly.
        login.pause().stop().destroy();
    }
}
