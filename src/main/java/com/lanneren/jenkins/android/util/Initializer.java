package com.lanneren.jenkins.android.util;

import android.content.Context;

import com.lanneren.jenkins.android.JenkinsApp;

/**
 * Prepares a process that did not save the accounts itself, such as the one the launcher starts
 * for the widget configuration, to read them.
 */
public class Initializer {

    /**
     * Opens the accounts' preferences ("defaultSharedPrefs", see storage.AccountStore) in
     * multi-process mode, which makes this process reread them from disk when another process has
     * changed them since they were loaded here.
     */
    public static void initialize() {
        // The returned preferences are dropped because the call is made only for the reread. The
        // name must stay the one the accounts are stored under.
        JenkinsApp.getInstance().getSharedPreferences("defaultSharedPrefs", Context.MODE_MULTI_PROCESS);
    }
}
