/*
 * A preference click listener that calls its SettingsFragment's openAbout for each click.
 */
package com.lanneren.jenkins.android.fragment;

import android.preference.Preference;

/**
 * Opens the about screen from the settings screen.
 */
class AboutClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment owner;

    AboutClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.openAbout();
        // True reports the click as handled to the framework.
        return true;
    }
}
