package com.lanneren.jenkins.android.event;

import com.lanneren.jenkins.android.network.response.BaseJob;

import java.util.List;

/**
 * Posted when the job list was loaded or filtered anew: the jobs shown, and whether the list is
 * inside a folder.
 */
public class JobsLoadedEvent {
    private final List<BaseJob> jobs;
    private final boolean inFolder;

    public JobsLoadedEvent(List<BaseJob> jobs, boolean inFolder) {
        this.jobs = jobs;
        this.inFolder = inFolder;
    }

    public List<BaseJob> getJobs() {
        return jobs;
    }

    public boolean isInFolder() {
        return inFolder;
    }
}
