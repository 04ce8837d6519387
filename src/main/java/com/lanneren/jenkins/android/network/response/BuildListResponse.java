package com.lanneren.jenkins.android.network.response;

import java.util.List;

/**
 * Stores the whole list of all builds of a job. Built from the result of a network query with the name "allBuilds".
 */
public class BuildListResponse {

    public List<BuildResponse> getAllBuilds() {
        return allBuilds;
    }

    public void setAllBuilds(List<BuildResponse> allBuilds) {
        this.allBuilds = allBuilds;
    }

    /**
     * Filled from the "allBuilds" field of the build list query. It stays null until set.
     */
    private List<BuildResponse> allBuilds;

}
