/*
 * A preference click listener that calls its SettingsFragment's openQuestions for each click.
 */
package com.lanneren.jenkins.android.fragment;

import android.preference.Preference;

/**
 * Opens the help questions from the settings screen.
 */
class QuestionsClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsFragment owner;

    QuestionsClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.openQuestions();
        // True reports the click as handled to the framework.
        return true;
    }
}
