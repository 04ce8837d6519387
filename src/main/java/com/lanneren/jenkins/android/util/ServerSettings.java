package com.lanneren.jenkins.android.util;

import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.storage.AccountStore;

/**
 * Settings of the server of the account in use ({@link AccountStore#getCurrentAccount()}). The
 * values are read anew on each call, so holders of the instance follow a change of account.
 */
public class ServerSettings {

    /**
     * Holds no state; every getter asks AccountStore for the current account.
     */
    private static final ServerSettings instance = new ServerSettings();

    private ServerSettings() {
    }

    public static ServerSettings getInstance() {
        return instance;
    }

    /**
     * The prefix of the per-account preference keys and file names: the base URL of the account in
     * use with '/' replaced by '_' (so it can start a file name), or null when no account is in
     * use.
     */
    public String getAccountPrefix() {
        Account account = AccountStore.getCurrentAccount();
        // Base URL "localhost/jenkins" gives "localhost_jenkins_". The trailing '_' separates the
        // prefix from the key or file name that follows it.
        return account == null ? null : account.getBaseUrl().replace("/", "_") + "_";
    }

    /**
     * @return the URL of the server in use with protocol and port, e.g. http://localhost:8080/jenkins,
     * or null when no account is in use
     */
    public String getServerUrl() {
        Account account = AccountStore.getCurrentAccount();
        return account == null ? null : account.getJenkinsUrl();
    }
}
