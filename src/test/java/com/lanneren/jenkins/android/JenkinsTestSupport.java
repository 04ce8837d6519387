package com.lanneren.jenkins.android;

import android.os.Looper;

import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.presenter.JobDetailsHolder;
import com.lanneren.jenkins.android.presenter.JobListActivityPresenter;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.JobHolder;
import com.lanneren.jenkins.android.widget.MonitoringWidgetProvider;
import com.lanneren.jenkins.stub.JenkinsStub;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests that talk to the Jenkins stand-in: starts it on loopback, saves an
 * account for it through the app's own AccountStore and makes it the account in use, and resets
 * the static holders the app keeps.
 */
public abstract class JenkinsTestSupport {
    protected static final String USER = "alice";
    protected static final String PASSWORD = "secret";

    protected JenkinsStub jenkins;
    protected Account account;

    @Before
    public void startJenkins() throws Exception {
        // A new server for each test, stopped in stopJenkins.
        jenkins = new JenkinsStub(new File("stubs/data"), USER, PASSWORD);
        jenkins.start();
        // The port is known only after start(), so the account is saved after it.
        account = saveAccount(jenkins.getHostAndPort(), PASSWORD);
        AccountStore.setCurrentAccount(account);
        // These holders are static and would otherwise keep state from an earlier test.
        JobListActivityPresenter.reset();
        JobHolder.closeAllFolders();
        MonitoringWidgetProvider.pendingWidgetIds.clear();
        JobDetailsHolder.jobDetails = null;
    }

    @After
    public void stopJenkins() throws Exception {
        jenkins.shutdown();
    }

    /** Saves an http account for the given host:port with the stand-in's user, as LoginActivity does. */
    protected static Account saveAccount(String hostAndPort, String password) {
        // Splits at the first ':', e.g. "localhost:8080" gives host "localhost" and port 8080.
        String host = hostAndPort.substring(0, hostAndPort.indexOf(':'));
        int port = Integer.parseInt(hostAndPort.substring(hostAndPort.indexOf(':') + 1));
        Account saved = new Account(host, port, Account.HTTP, USER,
                PasswordCipher.encrypt(password, PasswordCipher.createKey(host, USER)), false);
        AccountStore.saveAccount(saved);
        return saved;
    }

    /** Runs the main looper until the condition holds (bounded: about thirty seconds). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1500 rounds of 20 ms sleep give about 30 s, plus the time spent idling.
        for (int i = 0; i < 1500; i++) {
            // Runs the tasks posted to the main looper, so work handed back to the main thread is
            // done before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
