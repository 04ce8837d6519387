package com.lanneren.jenkins.android.event;

import com.lanneren.jenkins.android.network.response.BaseJob;

import java.util.List;

/**
 * Posted when the job list was loaded or filtered anew; it tells whether the list is inside a
 * folder (the jobs shown are not kept).
 */
public class JobsLoadedEvent {
    /**
     * True when the loaded list is the content of a folder rather than the top level.
     */
    private final boolean inFolder;

    public JobsLoadedEvent(List<BaseJob> jobs, boolean inFolder) {
        this.inFolder = inFolder;
    }

    public boolean isInFolder() {
        return inFolder;
    }
}
