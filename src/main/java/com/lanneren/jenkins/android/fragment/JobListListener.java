package com.lanneren.jenkins.android.fragment;

/**
 * What the job list pages ask of the screen that hosts them.
 */
public interface JobListListener {

    /**
     * Shows the up arrow instead of the drawer icon while true (inside a folder).
     */
    void updateNavigation(boolean home);

    /**
     * Shows or hides the pull-to-refresh wheel.
     */
    void setRefreshing(boolean refreshing);
}
