/*
 * A preference click listener that calls its SettingsFragment's requestStoragePermission on each
 * click.
 */
package com.lanneren.jenkins.android.fragment;

import android.preference.Preference;

/**
 * Asks for the storage permissions from the settings screen.
 */
class StoragePermissionClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment owner;

    StoragePermissionClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.requestStoragePermission();
        // True reports the click as handled to the framework.
        return true;
    }
}
