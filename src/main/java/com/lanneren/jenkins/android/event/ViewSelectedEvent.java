package com.lanneren.jenkins.android.event;

/**
 * Asks the job list to show only the view of the given name.
 */
public class ViewSelectedEvent {
    /**
     * Matched against view names by the receiver; the event itself does no lookup.
     */
    private final String viewName;

    public ViewSelectedEvent(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }
}
