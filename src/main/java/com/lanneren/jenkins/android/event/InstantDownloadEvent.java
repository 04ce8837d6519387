package com.lanneren.jenkins.android.event;

import com.lanneren.jenkins.android.network.response.BaseJob;

/**
 * Posted when a job is clicked while instant download is on: the job's artifacts are offered for
 * download instead of opening its details.
 */
public class InstantDownloadEvent {

    /**
     * The clicked job; the event holds only this reference and nothing about its artifacts.
     */
    private final BaseJob job;

    public InstantDownloadEvent(BaseJob job) {
        this.job = job;
    }

    public BaseJob getJob() {
        return job;
    }
}
