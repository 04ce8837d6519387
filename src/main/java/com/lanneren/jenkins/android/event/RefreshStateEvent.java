package com.lanneren.jenkins.android.event;

/**
 * Tells the job list pages to show the presenter's jobs again, and whether a refresh is running.
 */
public class RefreshStateEvent {
    /**
     * True while a refresh is still running; the jobs are to be shown either way.
     */
    private final boolean refreshing;

    public RefreshStateEvent(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
