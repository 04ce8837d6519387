/*
 * Holds the job array that a job list query deserializes into, with plain accessors.
 */
package com.lanneren.jenkins.android.network.response;

public class JobListResponse {

    public BaseJob[] getJobs() {
        return jobs;
    }

    public void setJobs(BaseJob[] jobs) {
        this.jobs = jobs;
    }

    private BaseJob[] jobs;
}
