package com.lanneren.jenkins.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.lanneren.jenkins.android.util.ServerSettings;

/**
 * Base of the app's screens: gives them the app's preferences and the settings of the server in
 * use.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The default preferences, where the per-account settings are kept.
     */
    protected SharedPreferences preferences;

    protected ServerSettings serverSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        serverSettings = ServerSettings.getInstance();
    }
}
