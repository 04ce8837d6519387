package com.lanneren.jenkins.android.event;

import com.lanneren.jenkins.android.network.response.BuildResponse;

/**
 * Posted by the build screen once its build is loaded; each of its pages shows a part of it.
 */
public class BuildEvent {

    /**
     * The same response object the poster passed in; every page that receives this event reads
     * that one instance.
     */
    private final BuildResponse response;

    private final String jobUrl;

    /** @param jobUrl the URL of the build's job on the server */
    public BuildEvent(BuildResponse response, String jobUrl) {
        this.response = response;
        this.jobUrl = jobUrl;
    }

    public BuildResponse getResponse() {
        return response;
    }

    public String getJobUrl() {
        return jobUrl;
    }
}
