package com.lanneren.jenkins.android.event;

import com.lanneren.jenkins.android.network.response.BaseJob;

/**
 * Posted when a job or folder of the job list was clicked (without instant download).
 */
public class JobClickEvent {
    /**
     * The clicked entry, which can be a folder as well as a job.
     */
    private final BaseJob job;

    public JobClickEvent(BaseJob job) {
        this.job = job;
    }

    public BaseJob getJob() {
        return job;
    }
}
