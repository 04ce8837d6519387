/*
 * Settings screen whose layout goes into the drawer's content frame through SlidingActivity's
 * setContentView.
 */
package com.lanneren.jenkins.android.activity;

import android.os.Bundle;

import com.lanneren.jenkins.app.R;

public class SettingsActivity extends SlidingActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
    }
}
